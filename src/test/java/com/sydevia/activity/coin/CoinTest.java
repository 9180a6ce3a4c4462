package com.sydevia.activity.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.sydevia.base.BaseH5Activity;
import com.sydevia.data.h5.TaskEnum;
import com.sydevia.fragment.MeTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import core.startup.check.AppStateChecker;
import standin.server.LocalVendorServer;

@RunWith(RobolectricTestRunner.class)
public class CoinTest {

    @Test
    public void sharedMediaTaskIsReportedToTheServerAndShowsTheAward() throws Exception {
        AppStateChecker.getInstance().markStarted();
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            server.give("coin_tasks", "{\"taskCode\": \"SHARE_CLOUD_ALERT\", \"taskName\": \"share\", \"awardCoins\": 5, \"taskTimes\": 1}");
            java.io.File photo = new java.io.File(MyApplication.getImagePath() + "/SN1/2026-12-01/s.jpg");
            photo.getParentFile().mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            Intent welfare = new Intent(RuntimeEnvironment.getApplication(), BaseH5Activity.class)
                    .putExtra(BaseH5Activity.EXTRA_URL, "https://welfare.example/#/?routing=index")
                    .putExtra(BaseH5Activity.EXTRA_FRAGMENT, CoinWebFragment.class.getName());
            BaseH5Activity page = Robolectric.buildActivity(BaseH5Activity.class, welfare).setup().get();
            // The page's script asks for the "share a cloud video" task.
            ((CoinWebFragment) page.fragment).toDoCoinTask("{\"type\": " + TaskEnum.shareCloudVideo.type() + "}");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(CoinMediaActivity.class.getName(), next.getComponent().getClassName());

            ActivityController<CoinMediaActivity> media = Robolectric.buildActivity(CoinMediaActivity.class, next).setup();
            RecyclerView photos = media.get().findViewById(R.id.recycler_view);
            MeTabTest.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1);
            photos.measure(480, 800);
            photos.layout(0, 0, 480, 800);
            photos.findViewHolderForAdapterPosition(0).itemView.performClick();
            media.get().findViewById(R.id.edit_share).performClick();
            media.pause().stop();
            MeTabTest.waitFor(() -> server.read("coin_reports").contains("SHARE_CLOUD_ALERT"));
            media.start().resume();
            MeTabTest.waitFor(() -> media.get().getSupportFragmentManager().getFragments().get(0)
                    .getChildFragmentManager().findFragmentByTag("CoinTaskDialog") != null
                    || hasDialog(media.get()));
        } finally {
            server.stop();
        }
    }

    static boolean hasDialog(CoinMediaActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getParentFragmentManager().findFragmentByTag("CoinTaskDialog") != null) {
                return true;
            }
        }
        return false;
    }
}
