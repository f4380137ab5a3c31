package app.theme;

import android.view.View;

// Finishes a page transition: 0 and 1 remove the popped page, any other type hides the page left behind by a push.
public final class PageDismissTask implements Runnable {
    public final int type;
    public final HostActivity stack;
    public final BaseFragment page;

    public PageDismissTask(HostActivity stack, BaseFragment page, int i) {
        this.type = i;
        this.stack = stack;
        this.page = page;
    }

    public final void run() {
        switch (this.type) {
            // Type 0 follows a pop onto a lower page. The popped page is paused, destroyed,
            // detached and removed from pages, then its layer is hidden.
            case 0:
                this.stack.backLayer.setScaleX(1.2f);
                this.stack.backLayer.setScaleY(1.2f);
                this.page.onPause();
                this.page.onDestroy();
                this.page.setParentLayout(null);
                this.stack.pages.remove(this.page);
                this.stack.backLayer.setVisibility(View.INVISIBLE);
                this.stack.backLayer.setScaleX(1.2f);
                this.stack.backLayer.setScaleY(1.2f);
                break;
            case 1:
                this.stack.getClass();
                this.page.onPause();
                this.page.onDestroy();
                this.page.setParentLayout(null);
                this.stack.pages.remove(this.page);
                // Type 1 follows popping the last page, so the whole host
                // disappears after its fade-out.
                this.stack.setVisibility(View.GONE);
                break;
            default:
                // After a push, only the previous page's view is detached; the page stays in
                // pages.
                this.stack.hidePage(this.page);
                break;
        }
    }
}
