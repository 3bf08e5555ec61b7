/*
 * Shows a share panel with three buttons that reuse one inner layout, each filled with its own
 * icon and text; their click handlers do nothing. The panel starts transparent, and after the
 * first layout it is pushed down by its own height and slid up over 400 ms. finish is overridden,
 * so any close, including the confirm button, slides the panel down over 300 ms and only then ends
 * the activity with no window transition.
 */
package com.lorvelia.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.android.R;

public class ArticleShareActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_share);

        initView();
    }

    private void initView()
    {
        View weiboBtn = findViewById(R.id.article_share_weibo_btn);
        // Each button holds the same inner ids, so the image and text are found inside that
        // button's view, not the whole activity.
        ImageView imgView = (ImageView) weiboBtn.findViewById(R.id.article_share_btn_img);
        imgView.setImageResource(R.drawable.article_share_weibo);
        TextView txtView = (TextView) weiboBtn.findViewById(R.id.article_share_btn_text);
        txtView.setText(R.string.article_share_weibo);

        weiboBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        View twitterBtn = findViewById(R.id.article_share_twitter_btn);
        imgView = (ImageView) twitterBtn.findViewById(R.id.article_share_btn_img);
        imgView.setImageResource(R.drawable.article_share_twitter);
        txtView = (TextView) twitterBtn.findViewById(R.id.article_share_btn_text);
        txtView.setText(R.string.article_share_twitter);

        twitterBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        View facebookbtn = findViewById(R.id.article_share_facebook_btn);
        imgView = (ImageView) facebookbtn.findViewById(R.id.article_share_btn_img);
        imgView.setImageResource(R.drawable.article_share_fb);
        txtView = (TextView) facebookbtn.findViewById(R.id.article_share_btn_text);
        txtView.setText(R.string.article_share_facebook);

        facebookbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        mConfirmBtn = findViewById(R.id.article_share_confirm_text);

        mConfirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mShareBox = findViewById(R.id.article_share_box);
        mBoxLayout = findViewById(R.id.article_share_layout);
        // Kept invisible until the first layout gives it a height to start the slide from.
        mBoxLayout.setAlpha(0);

        mBoxLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed first so the slide-in runs once; without it, every later layout pass
                // would restart the animation.
                mBoxLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animateSlideIn();
            }
        });
    }

    private void animateSlideIn()
    {
        // Starts one full height below its place, e.g. a 300 px panel begins 300 px lower and
        // moves up to 0.
        mBoxLayout.setTranslationY(mBoxLayout.getHeight());
        mBoxLayout.setAlpha(1);
        mBoxLayout.animate().translationY(0).setDuration(400);
    }

    private void animateSlideOutAndFinish()
    {
        mBoxLayout.animate().translationY(mBoxLayout.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // Calls Activity's finish directly, since this class's finish would start the
                // slide-out again.
                ArticleShareActivity.super.finish();
                // Passing 0, 0 suppresses the default exit animation after the panel has already
                // slid away.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void finish()
    {
        // Any call to finish, including the confirm button's, first runs the slide-out.
        animateSlideOutAndFinish();
    }

    private View mShareBox;
    /**
     * The panel that is faded in and slid in and out.
     */
    private View mBoxLayout;
    private View mConfirmBtn;
}
