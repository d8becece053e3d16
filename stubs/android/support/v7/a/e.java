// Stand-in for the support library's ActionBarDrawerToggle (shrunk names): the toolbar's
// navigation button opens and closes the drawer, the layout's second child.
package android.support.v7.a;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Toolbar;

public class e implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openRes;
    private final int closeRes;

    public e(Activity activity, final DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openRes = openRes;
        this.closeRes = closeRes;
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View drawer = drawerLayout.getChildAt(1);
                if (drawerLayout.j(drawer)) {
                    drawerLayout.i(drawer);
                } else {
                    drawerLayout.h(drawer);
                }
                a();
            }
        });
    }

    /** Drawer opened. */
    public void a(View drawerView) {
        a();
    }

    /** Drawer closed. */
    public void b(View drawerView) {
        a();
    }

    public void a(Configuration newConfig) {
        a();
    }

    /** Syncs the navigation button's description with the drawer's state. */
    public void a() {
        boolean open = drawerLayout.j(drawerLayout.getChildAt(1));
        toolbar.setNavigationContentDescription(activity.getString(open ? closeRes : openRes));
    }
}
