package animation;

/**
 * The controller of a segment row.
 */
public interface RowController {
}
