/*
 * Binds a list of Posts to rows of the row_posts layout and turns a tap on a row into a detail
 * download. getView reuses rows through ListViewHolder, which holds the post's entryId and is
 * tagged on both the row and its clickable layout. onPostsClick reads that id back from the tapped
 * view and passes it as the "id" parameter to DownloadPostDetail. That task calls
 * DataManager.CurrentData.DownloadDetailPost in the background and then opens DetailPosts.
 */
package com.calvaren.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.placeknow.DetailPosts;
import com.calvaren.placeknow.R;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PostsAdapter extends BaseAdapter {

    //Context 
    private FragmentActivity ctx;

    //List 
    private List<Posts> posts;

    public PostsAdapter(FragmentActivity ctx, List<Posts> posts) {

        this.ctx = ctx;
        this.posts = posts;
    }

    @Override
    public int getCount() {

        // The list is kept by reference, so its size at the moment of each call decides how many
        // rows there are.
        return posts.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns null for every position; getView reads the list directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0; the post id travels in the holder instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Posts items = posts.get(position);
        ListViewHolder viewHolder = null;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_posts, parent, false);

            viewHolder = new ListViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.name);

            LinearLayout row_posts_layout = (LinearLayout) convertView.findViewById(R.id.row_posts_layout);
            row_posts_layout.setOnClickListener(onPostsClick);

            // The holder is tagged on the clickable layout as well, because onPostsClick receives
            // that layout as v and reads the holder from it.
            row_posts_layout.setTag(viewHolder);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ListViewHolder) convertView.getTag();
        }

        // The id is rewritten on every bind, so a recycled row sends the id of the post it shows
        // now.
        viewHolder.id = items.entryId;
        // A post whose title Utils.NotEmpty accepts shows the full title on as many lines as it
        // needs. Otherwise the row shows entryContent on one line with an ellipsis at the end.
        if (Utils.NotEmpty(items.entryPostTitle)) {
            viewHolder.name.setText(items.entryPostTitle);
            // A recycled row may carry the one-line setting of an untitled post.
            viewHolder.name.setSingleLine(false);
            viewHolder.name.setEllipsize(null);
        } else {
            viewHolder.name.setText(items.entryContent);
            viewHolder.name.setEllipsize(TruncateAt.END);
            viewHolder.name.setSingleLine();
        }

        return convertView;

    }

    static class ListViewHolder {

        long id;
        TextView name;
    }

    public OnClickListener onPostsClick = new OnClickListener() {

        public void onClick(View v) {
            RestInputParams inputParams = new RestInputParams();
            // The long id is sent as its decimal string; for example, 42 becomes "42".
            inputParams.add(new BasicNameValuePair("id", String.valueOf(((ListViewHolder) v.getTag()).id)));

            new DownloadPostDetail(ctx).execute(inputParams);

        }
    };

    class DownloadPostDetail extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

        /**
         * The same activity as the outer ctx; it is used to launch DetailPosts.
         */
        FragmentActivity ctx;

        public DownloadPostDetail(FragmentActivity context) {
            super(context);
            ctx = context;

        }

        @Override
        public BaseResponse DoBackgroundWork(RestInputParams... restInputParams) throws Exception {

            // Nothing from the download is passed back, so the task result is always null.
            DataManager.CurrentData.DownloadDetailPost(restInputParams);
            return null;
        }

        @Override
        public void HandleException(Exception ex) {
            // Shows only the exception message, and no screen is opened.
            Utils.ShowMessage(ex.getMessage());
        }

        @Override
        public void HandleCorrectResult(BaseResponse result) {

            // Opens DetailPosts with no extras; the result argument is not read.
            Intent i = new Intent(ctx, DetailPosts.class);
            ctx.startActivity(i);
        }
    }

}
