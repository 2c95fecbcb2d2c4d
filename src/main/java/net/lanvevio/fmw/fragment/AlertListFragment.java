package net.lanvevio.fmw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.lanvevio.fmw.QueryFormActivity;
import net.lanvevio.fmw.R;
import net.lanvevio.fmw.TimelineByAlertActivity;
import net.lanvevio.fmw.adapter.WatchListAdapter;
import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.WatchDeleteLoader;
import net.lanvevio.fmw.api.WatchListLoader;
import net.lanvevio.fmw.api.WatchUpdateLoader;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.listener.OnCompleteListener;
import net.lanvevio.fmw.service.WatchParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The alert list in MainActivity's containerAlertList. MainActivity loads it each time the alert
 * tab is selected and filters it by name as the keyword is typed. While a request runs, the
 * activity's layoutProgress is shown.
 */
public class AlertListFragment extends Fragment implements WatchListAdapter.WatchClickListener {

    private static String logTag = "AlertListFragment";

    private RecyclerView recyclerView;
    private WatchListAdapter adapter;
    private View progressLayout;

    /**
     * No caller shows what the number means, so it is not used.
     */
    public static AlertListFragment newInstance(int columnCount) {
        return new AlertListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewAlertList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressLayout = getActivity().findViewById(R.id.layoutProgress);
        showAlerts(new ArrayList<UserSettingsDto>());
        return view;
    }

    /**
     * A new adapter per list, so a fetch shows the full list even while a keyword is typed.
     */
    private void showAlerts(ArrayList<UserSettingsDto> alerts) {
        adapter = new WatchListAdapter(alerts);
        adapter.setOnWatchClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    public void filterAlerts(CharSequence keyword) {
        adapter.getFilter().filter(keyword);
    }

    /**
     * Replaces the list with the server's alerts. On a null result or non-"200" status the old
     * entries stay on screen.
     */
    public void loadAlerts() {
        new WatchListLoader(new AlertCallback() {
            @Override
            void onSuccess(JSONObject result) throws JSONException {
                ArrayList<UserSettingsDto> alerts = new ArrayList<>();
                JSONArray watches = result.getJSONArray("watchList");
                for (int i = 0; i < watches.length(); i++) {
                    alerts.add(WatchParser.parseWatch(watches.getJSONObject(i)));
                }
                showAlerts(alerts);
            }
        }).load(getActivity(), getActivity());
    }

    /**
     * The adapter reports every button of a row here; the tapped view tells them apart.
     */
    @Override
    public void onWatchClick(View view, UserSettingsDto alert) {
        if (view.getId() == R.id.toggleBtnSwitchAll) {
            // The switch has already flipped. The alert takes its state and is sent marked as an
            // updating one (updateMeta), the mark cleared when the reply
            // comes.
            alert.setSwitchAll(((CompoundButton) view).isChecked());
            alert.setUpdateMeta(true);
            updateAlert(alert);
        } else if (view.getId() == R.id.buttonDeleteWatch) {
            confirmDelete(alert);
        } else if (view.getId() == R.id.buttonEdit) {
            Intent intent = new Intent(getActivity(), QueryFormActivity.class);
            intent.putExtra("net.lanvevio.fmw.QUERY_DTO", alert);
            startActivity(intent);
        } else if (view.getId() == R.id.buttonAlertHist) {
            Intent intent = new Intent(getActivity(), TimelineByAlertActivity.class);
            intent.putExtra("net.lanvevio.fmw.QUERY_DTO", alert);
            startActivity(intent);
        }
    }

    private void updateAlert(final UserSettingsDto alert) {
        new WatchUpdateLoader(new AlertCallback() {
            @Override
            public void onResult(JSONObject result) {
                alert.setUpdateMeta(null);
                super.onResult(result);
            }

            @Override
            void onSuccess(JSONObject result) {
                Toast.makeText(getActivity(), "アラートを更新しました", Toast.LENGTH_SHORT).show();
            }
        }).load(getActivity(), getActivity(), alert);
    }

    private void confirmDelete(final UserSettingsDto alert) {
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance("削除の確認",
                alert.getName() + "\n↑このアラートを削除しますか？");
        confirmDialog.setListener(new OnCompleteListener() {
            @Override
            public void onComplete() {
                deleteAlert(alert);
            }
        });
        confirmDialog.show(getActivity().getFragmentManager(), "alert_delete_dialog");
    }

    /**
     * After a delete the whole list is fetched again rather than removed locally.
     */
    private void deleteAlert(UserSettingsDto alert) {
        new WatchDeleteLoader(new AlertCallback() {
            @Override
            void onSuccess(JSONObject result) {
                Toast.makeText(getActivity(), "削除しました！", Toast.LENGTH_SHORT).show();
                loadAlerts();
            }
        }).load(getActivity(), getActivity(), alert);
    }

    /**
     * Shows layoutProgress while a request runs. A null result or a non-"200" status is toasted
     * and leaves the list as it is; a "200" answer goes to onSuccess.
     */
    private abstract class AlertCallback implements AsyncJsonLoader.Callback {
        abstract void onSuccess(JSONObject result) throws JSONException;

        @Override
        public void onStart() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onResult(JSONObject result) {
            progressLayout.setVisibility(View.GONE);
            if (result == null) {
                Log.w(logTag, "result is null");
                Toast.makeText(getActivity(), "通信エラーもしくはサーバでエラーが発生しました。",
                        Toast.LENGTH_LONG).show();
                return;
            }
            Log.d("result", result.toString());
            try {
                if (!"200".equals(result.getString("status"))) {
                    Toast.makeText(getActivity(), result.getString("errorMessage"),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                onSuccess(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void cancel() {
            progressLayout.setVisibility(View.GONE);
        }
    }
}
