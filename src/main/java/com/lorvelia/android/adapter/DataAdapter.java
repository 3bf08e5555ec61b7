/*
 * Feeds a RecyclerView of news cards from four parallel lists read at the same position: title,
 * detail, article id and icon URL. onCreateViewHolder inflates card_news_layout into a MyHolder.
 * onBindViewHolder sets the texts, starts a DownloadImageTask for the icon and attaches a click
 * handler that opens ArticleDetailActivity with the article id. Each holder keeps its current
 * download task, so a rebind can cancel the earlier task before starting a new one.
 */
package com.lorvelia.android.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvelia.android.R;
import com.lorvelia.android.activity.ArticleDetailActivity;

import java.net.URL;
import java.util.ArrayList;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyHolder> {
    /**
     * The four lists are indexed together; getItemCount uses dataTitle's size, so the other three
     * must be at least as long.
     */
    ArrayList<String> dataTitle;
    ArrayList<String> dataDetail;
    ArrayList<String> dataArtID;
    ArrayList<String> dataIconLink;


    public DataAdapter(ArrayList<String> dataTitle, ArrayList<String> dataDetail, ArrayList<String> dataArtID, ArrayList<String> dataIconLink) {
        this.dataTitle = dataTitle;
        this.dataDetail = dataDetail;
        this.dataArtID = dataArtID;
        this.dataIconLink = dataIconLink;
    }



    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_news_layout, parent, false);
        MyHolder myHolder = new MyHolder(view);

        return myHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {



        holder.txtNewsTitle.setText(dataTitle.get(position));
        holder.txtNewsDetail.setText(dataDetail.get(position));

        // This is the same view the holder's initial task was built for, and each new task on
        // every bind targets it.
        ImageView newsImageView = (ImageView) holder.itemView.findViewById(R.id.imgNews);

        // A new download starts on each bind; the holder's earlier download is cancelled so it
        // cannot overwrite a recycled card's image.
        if (holder.imgNews != null) {
            // A cancelled AsyncTask delivers its result to onCancelled instead of onPostExecute,
            // so the old task never writes to the image view.
            holder.imgNews.cancel(true);
        }
        // An AsyncTask instance can be executed only once, so a fresh task is created for each
        // bind instead of reusing the one stored in the holder.
        holder.imgNews = new DownloadImageTask(newsImageView, R.drawable.article_item_placeholder);
        holder.imgNews.execute(dataIconLink.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this card was bound; a null or empty id makes
                // the click do nothing.
                String articleId = dataArtID.get(position);
                if (!TextUtils.isEmpty(articleId)) {
                    Intent intent = new Intent(v.getContext(), ArticleDetailActivity.class);
                    // The article id travels to ArticleDetailActivity under the extra key
                    // "EXTRA_ARTICLE_ID".
                    intent.putExtra("EXTRA_ARTICLE_ID", articleId);
                    v.getContext().startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataTitle.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        private TextView txtNewsTitle;
        private TextView txtNewsDetail;
        /**
         * Holds the task last started for this holder. The constructor's instance is never
         * executed, so on the first bind cancelling it only marks it cancelled.
         */
        private DownloadImageTask imgNews;

        public MyHolder(View itemView) {
            super(itemView);

            txtNewsTitle = (TextView) itemView.findViewById(R.id.txtNewsTitle);
            txtNewsDetail = (TextView) itemView.findViewById(R.id.txtNewsDetail);
            imgNews = new DownloadImageTask(((ImageView)itemView.findViewById(R.id.imgNews)), R.drawable.article_item_placeholder);

        }
    }
    /**
     * Downloads one image off the UI thread and then shows it on the given ImageView, or shows the
     * placeholder resource if the download produced no bitmap.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;

        private int defaultImageResId;

        public DownloadImageTask(ImageView imageView, int defaultImageResId) {
            this.imageView = imageView;
            this.defaultImageResId = defaultImageResId;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used. Any exception, such as a malformed URL or a failed
            // connection, is swallowed and leaves bitmap null, which onPostExecute turns into the
            // placeholder.
            String urlString = urls[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(urlString);
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The image was successfully downloaded, so set it as the image for the ImageView
                imageView.setImageBitmap(bitmap);
            } else {
                // The image failed to download, so set the default image as the image for the ImageView
                imageView.setImageResource(this.defaultImageResId);
            }
        }


    }
}
