// Stand-in for the support library's DrawerLayout (shrunk names), over FrameLayout: the second
// child is the drawer, shown when open and hidden when closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    /** Told when a drawer opens (a) or closes (b). */
    public interface DrawerListener {
        void a(View drawerView);

        void b(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the drawer is open. */
    public boolean j(View drawerView) {
        return drawerView.getVisibility() == View.VISIBLE;
    }

    /** Opens the drawer. */
    public void h(View drawerView) {
        drawerView.setVisibility(View.VISIBLE);
        if (listener != null) listener.a(drawerView);
    }

    /** Closes the drawer. */
    public void i(View drawerView) {
        drawerView.setVisibility(View.GONE);
        if (listener != null) listener.b(drawerView);
    }

    public void a(DrawerListener drawerListener) {
        listener = drawerListener;
    }
}
