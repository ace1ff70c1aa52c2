package unnamed;

/**
 * Model of ListPresenter; the camera screen keeps its state itself.
 */
public class ListModel {
}
