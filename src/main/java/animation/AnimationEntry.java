/*
 * Carries one keyframe segment's animation while a keyframe run is being grouped.
 */
package animation;

/** One animation built from a keyframe segment, before it is grouped into a set. */
final class AnimationEntry {
	InterpolatedAnimation animation;
}
