// Stand-in for the game's camera mode: first person, or third person behind the player.
package net.minecraft.client;

public enum CameraType {
    /**
     * Only two modes exist in this stub, unlike Minecraft, whose enum also has THIRD_PERSON_FRONT.
     */
    FIRST_PERSON, THIRD_PERSON_BACK;

    public boolean isFirstPerson() { return this == FIRST_PERSON; }
}
