package com.velritix.family.videomonitor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatra.bean.DownloadInfo;
import com.nordatra.bean.FetchFileListResponse;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.videomonitor.downloader.DownloadDBUtils;
import com.velritix.family.videomonitor.downloader.FileDownloader;
import com.velritix.family.videomonitor.downloader.FutureCallback;
import com.velritix.family.videomonitor.downloader.ProgressCallback;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public class VideoMonitorActivity extends BaseActivity implements View.OnClickListener {
    private MediaHelper mediaHelper;

    /**
     * java.util.logging, unlike the log4j logger used by the service.
     */
    private Logger logger = Logger.getLogger(VideoMonitorActivity.class.getSimpleName());

    private ListView listView;

    private VideoListAdapter adapter;

    /**
     * Keyed by object identity, so a row replaced by a fresh server list item has no downloader,
     * and the tap handler then restarts it from its saved range.
     */
    private final Map<DownloadInfo, FileDownloader> downloaders = new IdentityHashMap<>();

    static {
        // Loaded when the class is first initialised, before any instance is created.
        System.loadLibrary("videoplayer_jni");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_video_monitor);
        initViews();
    }

    /**
     * Formats with Locale.US so the decimal separator is '.', which Double.parseDouble needs; e.g.
     * 1234 of 5000 gives 24.68, which the caller truncates to 24.
     */
    private double calcProgressPercent(long downloaded, long total) {

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.setMaximumFractionDigits(2);
        df.setRoundingMode(RoundingMode.HALF_UP);
        double d = Double.parseDouble(df.format(((downloaded * 1.0) / (total * 1.0)) * 100));
        return d;
    }

    private void initViews() {
        ((Button)findViewById(R.id.play_back)).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new VideoListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final DownloadInfo downloadInfo = (DownloadInfo) listView.getItemAtPosition(position);
                DownloadInfo.Status status = downloadInfo.getStatus();
                // A Paused row with no downloader, such as one restored from the database, is
                // started fresh from its saved range instead of resumed.
                if (status == DownloadInfo.Status.Paused && downloaders.get(downloadInfo) == null)
                    status = DownloadInfo.Status.Downloadable;
                switch (status) {
                    case Downloadable:
                        downloadInfo.setStatus(DownloadInfo.Status.Downloading);
                        // The FileDownloader is kept per item so that later taps on the row can
                        // pause or resume it. The download starts from the saved range.
                        downloaders.put(downloadInfo, mediaHelper.downloadFile(downloadInfo.getFilePath(), downloadInfo.getRange(),
                                new ProgressCallback() {
                                    @Override
                                    public void onProgress(long current, long total) {
                                        // Stores the byte count so onPause can save it and a later
                                        // download can start from it.
                                        downloadInfo.setRange(current);
                                        downloadInfo.setProgress((int) calcProgressPercent(current, total));
                                        logger.info("downloaded: " + current + " total: " + total + " progress: " + downloadInfo.getProgress());
                                        adapter.notifyDataSetChanged();

                                    }
                                }, new FutureCallback() {
                                    @Override
                                    public void onCompleted(Exception e, File result) {
                                        if (e == null) {
                                            logger.info("File: " + result.getPath() + " download completed");
                                            Toast.makeText(VideoMonitorActivity.this, result.getName() + " download completed", Toast.LENGTH_SHORT).show();
                                            downloadInfo.setStatus(DownloadInfo.Status.Downloaded);
                                        }
                                    }
                                }));
                        Toast.makeText(view.getContext(), "开始下载", Toast.LENGTH_SHORT).show();
                        break;
                    case Downloading:
                        // Pauses the live downloader when one exists; the row is marked Paused
                        // either way.
                        if (downloaders.get(downloadInfo) != null)
                            downloaders.get(downloadInfo).notifyPause();
                        downloadInfo.setStatus(DownloadInfo.Status.Paused);
                        Toast.makeText(view.getContext(), "已暂停", Toast.LENGTH_SHORT).show();
                        break;
                    case Downloaded:
                        Toast.makeText(view.getContext(), "已下载", Toast.LENGTH_SHORT).show();
                        break;

                    case Paused:
                        // A Paused row reaches this case only when it has a downloader, because of
                        // the check before the switch.
                        downloaders.get(downloadInfo).notifyResume();
                        downloadInfo.setStatus(DownloadInfo.Status.Downloading);
                        Toast.makeText(view.getContext(), "恢复下载", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

                // Redraws the list so the new status and progress show.
                adapter.notifyDataSetChanged();
            }
        });

        // Created after the click listener is attached; the listener only uses it on a tap.
        mediaHelper = new MediaHelper(this);

        try {
            // Saved rows are shown immediately, before the server list arrives in onResume.
            List<DownloadInfo> infoList = DownloadDBUtils.findAll(DownloadInfo.class);
            if (infoList != null)
                adapter.addAll(infoList);
        } catch (DbException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetched on every resume; a null list keeps the current rows and only shows a message.
        mediaHelper.fetchVideoFileList(new MediaHelper.Listener() {
            @Override
            public void onResponse(Object response) {
                FetchFileListResponse obj = (FetchFileListResponse) response;
                if (obj.getList().getList() != null) {
                    adapter.clear();
                    adapter.addAll(obj.getList().getList());
                    Toast.makeText(VideoMonitorActivity.this, "succeed: " + obj.getList().getVersionCode(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VideoMonitorActivity.this, "尚无录制视频文件", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable err) {
                err.printStackTrace();
                Toast.makeText(VideoMonitorActivity.this, "获取列表失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels first and then saves, so the stored ranges match the last progress reported.
        mediaHelper.cancelAllDownload();
        try {
            DownloadDBUtils.saveOrUpdateAll(adapter.getAllItems());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_back:
                mediaHelper.launcherMediaServer(new MediaHelper.Listener() {
                    @Override
                    public void onResponse(Object obj) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri uri = Uri.parse("ros://jnet/" + obj);
                        intent.setDataAndType(uri, "video/*");
                        intent.setClass(VideoMonitorActivity.this, VideoView.class);
                        intent.putExtra(VideoView.EXTRA_FILES, JsonUtil.toJsonString(adapter.getAllItems()));
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable err) {
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the media server that the play button launched.
        mediaHelper.stopMediaServer();
    }

    static class VideoListAdapter extends ArrayAdapter<DownloadInfo> {

        public VideoListAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Copies the adapter's current items into a new list.
         */
        public List<DownloadInfo> getAllItems() {
            List<DownloadInfo> list = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                list.add(getItem(i));
            }
            return list;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            DownloadInfo downloadInfo = getItem(position);
            // Inflates and caches child views only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.test_video_list_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.offset = (TextView) convertView.findViewById(R.id.offset);
                holder.duration = (TextView) convertView.findViewById(R.id.duration);
                holder.progress = (TextView) convertView.findViewById(R.id.progress_value);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Shows only the part of the path after the last '/'.
            holder.name.setText(downloadInfo.getFilePath().substring(downloadInfo.getFilePath().lastIndexOf('/') + 1));
            holder.offset.setText("offset: " + String.valueOf(downloadInfo.getOffset()));
            holder.duration.setText("duration: " + String.valueOf(downloadInfo.getDur()));
            holder.progress.setText(String.valueOf(downloadInfo.getProgress()) + "%");
            holder.progressBar.setProgress(downloadInfo.getProgress());

            return convertView;
        }

        static class ViewHolder {
            TextView name;
            TextView offset;
            TextView duration;
            TextView progress;
            ProgressBar progressBar;

        }
    }


}
