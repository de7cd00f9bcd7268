package lorlatra.whale;

/** Marker interface. */
public interface DeckBound {}
