// Stand-in for the wheel list's item-selected listener, under the obfuscated name the app uses
// (kankan.wheel.loopview.d): a(index) is called with the newly selected item's index.
package kankan.wheel.loopview;

public abstract class d {

    public abstract void a(int index);
}
