/*
 * Tracks which item of a linear RecyclerView is showing by checking the first fully visible
 * position each time the list draws, and reports it with the item count to an indicator callback.
 */
package net.selvobex.lk.vena.album.utils;

import android.graphics.Canvas;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryDecoration extends RecyclerView.ItemDecoration {
    private int currentPos = -1;
    private GalleryIndexIndicator indexIndicator;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        int position;
        int itemCount = adapter.getItemCount();
        // Requires a LinearLayoutManager; any other layout manager fails this cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        position = layoutManager.findFirstCompletelyVisibleItemPosition();
        // -1 means no item is fully visible, as during a partial scroll, so the last position is
        // kept. currentPos updates only while an indicator is set.
        if (position != -1) {
            if (indexIndicator != null) {
                currentPos = position;
                indexIndicator.onIndexChanged(position, itemCount);
            }
        }
    }

    /**
     * 获取当前位置
     */
    public int getCurrentPos() {
        return currentPos;
    }

    public void setIndexIndicator(GalleryIndexIndicator indexIndicator) {
        this.indexIndicator = indexIndicator;
    }

    public interface GalleryIndexIndicator {
        void onIndexChanged(int position, int itemCount);
    }
}
