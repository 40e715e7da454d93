/*
 * Shows demo videos as coloured cards, each with a thumbnail loaded by Glide and a title passed
 * through Utils.getDemoVideoTitleName. The card colour comes from the row's position, not from the
 * video. Tapping a row reports its current adapter position and DemoVideos entry to the listener,
 * if one has been set through setListItemClickListener.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bellera.app.top.R;
import com.bellera.app.top.business.models.DemoVideos;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.DetailBatchViewHolder> {

    private ArrayList<DemoVideos> demoVideosList;
    private final Context context;
    /**
     * Null until set; clicks do nothing while it is null, so the listener can be attached after
     * the adapter is built.
     */
    private ListItemClickListener listItemClickListener = null;


    public VideoListAdapter(Context mContext, ArrayList<DemoVideos> demoVideosList) {
        this.context = mContext;
        this.demoVideosList = demoVideosList;
    }

    public void setListItemClickListener(ListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    @Override
    public DetailBatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_demo_videos, parent, false);
        return new DetailBatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailBatchViewHolder holder, int position) {
        DemoVideos videos = demoVideosList.get(position);
        String videoTitle = videos.getTitle();
        String thumbNail = videos.getThumbnail();

        // One icon covers both the loading and the failed state, so a row never stays blank.
        // RGB_565 stores two bytes per pixel instead of four and has no alpha. Caching with ALL
        // keeps both the source data and the decoded result on disk.
        RequestOptions myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_video_icon)
                .error(R.drawable.ic_video_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform()
                .format(DecodeFormat.PREFER_RGB_565);

        Glide.with(context).load(thumbNail).apply(myOptions).into(holder.thumbNailImage);

        // Only the position decides the colour, so a reordered list recolours its cards.
        int color = getColorBasedOnPosition(position);
        holder.cardView.setCardBackgroundColor(color);
        holder.titleTxt.setText(Utils.getDemoVideoTitleName(context,videoTitle));
    }

    /**
     * Positions 0 through 9 map to fixed colour resources, and every later position, e.g. 12,
     * falls to the default purple, which position 2 also uses. The resource id is turned into a
     * colour int through the adapter's context.
     */
    private int getColorBasedOnPosition(int position) {
        int colorResId;

        switch (position) {
            case 0:
                colorResId = R.color.blue;
                break;
            case 1:
                colorResId = R.color.orange_dark1;
                break;
            case 2:
                colorResId = R.color.purple;
                break;
            case 3:
                colorResId = R.color.green;
                break;
            case 4:
                colorResId = R.color.colorPrimary;
                break;
            case 5:
                colorResId = R.color.red;
                break;
            case 6:
                colorResId = R.color.blue_grey_dark;
                break;
            case 7:
                colorResId = R.color.blue1;
                break;
            case 8:
                colorResId = R.color.pink;
                break;
            case 9:
                colorResId = R.color.orange_dark2;
                break;
            default:
                colorResId = R.color.purple;
                break;
        }

        return context.getResources().getColor(colorResId);
    }


    @Override
    public int getItemCount() {
        return demoVideosList.size();
    }

    public class DetailBatchViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView thumbNailImage;
        CardView cardView;
        AppCompatTextView titleTxt;

        public DetailBatchViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.idv_cardView);
            thumbNailImage = (AppCompatImageView) itemView.findViewById(R.id.idv_thumbNailImage);
            titleTxt = (AppCompatTextView) itemView.findViewById(R.id.idv_titleTxt);

            // The position is read when the click happens rather than captured at bind, so the
            // reported item matches where the holder currently sits.
            itemView.setOnClickListener(v -> {
                if (listItemClickListener != null) {
                    listItemClickListener.onItemClicked(getAdapterPosition(), demoVideosList.get(getAdapterPosition()));
                }
            });
        }
    }
}
