// Stand-in for the codec library's higher-kinded application marker (F applied to A).
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {}
