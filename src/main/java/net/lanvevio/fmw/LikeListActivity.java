/*
 * Hosts the liked-items list. onCreate places a new LikeListFragment into the container view and
 * makes the back arrow close the screen.
 */
package net.lanvevio.fmw;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import net.lanvevio.fmw.fragment.LikeListFragment;

public class LikeListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_like_list);

        LikeListFragment likeListFragment = LikeListFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace runs on every onCreate, including a recreation, so each time a fresh fragment
        // takes whatever the container held.
        transaction.replace(R.id.containerLikeList, likeListFragment);
        transaction.commit();

        ImageView buttonBack = (ImageView) findViewById(R.id.imageViewBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
