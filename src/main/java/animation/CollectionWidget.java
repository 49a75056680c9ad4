package animation;

/**
 * A widget that shows a collection of child widgets and, like a form, learns the children of a
 * flex container added to it.
 */
public interface CollectionWidget {
}
