/*
 * Presenter bound to ListView; it holds a ListModel and defines no methods.
 */
package unnamed;

public class ListPresenter extends BasePresenterHolder<ListView> {

    private ListModel model = new ListModel();

}
