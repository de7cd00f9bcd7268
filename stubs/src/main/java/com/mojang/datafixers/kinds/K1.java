// Stand-in for the codec library's type-constructor marker.
package com.mojang.datafixers.kinds;

public interface K1 {}
