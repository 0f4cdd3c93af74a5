package android.support.v7.widget;

/**
 * Stand-in for the Android support library's DefaultItemAnimator: inserted items fade in.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {

    @Override
    public void animateAdd(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(0f);
        holder.itemView.animate().alpha(1f).setDuration(120);
    }
}
