package unnamed;

/**
 * What the timeline screen answers to: the TimelineCallback calls.
 */
public interface TimelineActions extends TimelineCallback {
}
