// Stand-in for the wheel list's item-selected listener (kankan.wheel.loopview):
// onItemSelected(index) is called with the newly selected item's index.
package kankan.wheel.loopview;

public abstract class OnItemSelectedListener {

    public abstract void onItemSelected(int index);
}
