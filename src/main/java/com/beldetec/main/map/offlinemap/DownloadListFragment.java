/*
 * Shows the offline map cities that are downloaded or downloading, and lets the user start, pause
 * or delete them through a Baidu MKOfflineMap engine. onCreateView sets up and starts the engine,
 * gives MKOfflineMap a map controller and this fragment as its listener, and registers the
 * fragment with the host activity as its downloadImp. The adapter's rows are filled by the
 * activity through onOffLineMapDownLoad, or after a user action, and always pass through
 * formatData first. Engine progress arrives in onGetOfflineMapState and is applied by
 * updateElement. Every start, pause, delete or completion is also reported to the activity's
 * cityListImp so the other city list stays in step.
 */
package com.beldetec.main.map.offlinemap;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.model.App;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays two listener roles: MKOfflineMapListener receives engine callbacks, and OffLineMapImp
 * receives messages that the activity forwards from its other list.
 */
public class DownloadListFragment extends Fragment implements MKOfflineMapListener, OffLineMapImp {

    public static final String TAG = "DownloadListFragment";
    
    private MapView mMapView = null;
    
    private MKOfflineMap mOffline = null;
    
    private MapController mMapController = null;

    ListView listView;
    
    /**
     * Sort buckets used by formatData: this one holds entries at ratio 100, and
     * downLoadUpdateInfoList holds the rest; each formatData call rebuilds both, so they only
     * reflect the latest sort.
     */
    List<MKOLUpdateElement> updateInfoList = new ArrayList<MKOLUpdateElement>();
    List<MKOLUpdateElement> downLoadUpdateInfoList = new ArrayList<MKOLUpdateElement>();
    DownLoadListAdapter downLoadListAdapter;
    LayoutInflater inflater;
    OffLineMapActivity main;
    App app;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        app = (App) getActivity().getApplication();
        app.initEngineManager(getActivity());
      
        // The MapView is never added to the layout; it exists to supply the controller that
        // MKOfflineMap.init needs and to receive lifecycle calls.
        mMapView = new MapView(getActivity());
        
        mMapController = mMapView.getController();
         
        // The engine is started before MKOfflineMap is created and initialised, so init and scan
        // run against a running manager.
        app.mBMapManager.start();
        
        mOffline = new MKOfflineMap();
        mOffline.init(mMapController, this);
        
        // The scan runs before the list exists; rows only appear once the activity sends
        // OFFLINEMAP_EXIST or the user acts.
        mOffline.scan();
            
        main = (OffLineMapActivity)getActivity();
        // getActivity() is null when the fragment is detached, and the cast then yields null, so
        // the registration and every later use of main are guarded.
        if (null != main){
            main.downloadImp = this;
        }
        
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.download_list_view, null);
        
        // initListView needs the inflater field, so the inflater is saved before the list is set
        // up.
        initListView(view);
        
        return view;
    }

    @Override
    public void onResume() {
        // Forwards the fragment lifecycle to the MapView before calling the superclass.
        mMapView.onResume();
        super.onResume();
    }
    
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        // Releases the offline engine and then the map view; any exception is printed and
        // swallowed, so super.onDestroy always runs.
        try {
            if (mOffline != null) {
                mOffline.destroy();
            }
            if (mMapView != null) {
                mMapView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        super.onDestroy();
    }
    
    void initListView(View view ) {
        
        // The ListView sits inside an included layout, so the include is looked up first and the
        // list inside it second.
        listView = (ListView) view.findViewById(R.id.download_list_include).findViewById(R.id.list);
        
        downLoadListAdapter = new DownLoadListAdapter();
        listView.setAdapter(downLoadListAdapter);
        
        initListener();
    }
    
    /**
     * Row clicks do nothing; all actions come from the delete and start/pause icons inside each
     * row.
     */
    void initListener() {
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            }
        });
        
    }
    
    /**
     * Rows are backed by listSouce, which the fragment and its callbacks replace or patch directly
     * before calling notifyDataSetChanged.
     */
    class DownLoadListAdapter extends BaseAdapter {

        /**
         * Holds only the most recently bound row; getView reassigns it on every call before using
         * it.
         */
        ViewHolder holder;

        public List<MKOLUpdateElement> listSouce = new ArrayList<MKOLUpdateElement>();
        
        @Override
        public int getCount() {
            return listSouce.size();
        }
        
        @Override
        public Object getItem(int position) {
            return listSouce.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            // Reuses a recycled row together with its ViewHolder, so the view lookups only happen
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.download_list_adapter_view, null);
                holder = new ViewHolder();
                
                holder.nameText = (TextView) convertView.findViewById(R.id.download_list_name_text);
                holder.sizeText = (TextView) convertView.findViewById(R.id.download_list_bar_text);
                holder.deleteImage = (ImageView) convertView.findViewById(R.id.download_list_download_image);
                holder.updateImage = (ImageView) convertView.findViewById(R.id.download_list_update_image);
                holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.download_list_bottom_layout);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_list_progreebar);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.bottomLayout.setVisibility(View.GONE);
           
            final MKOLUpdateElement mKOLUpdateElement = listSouce.get(position);
         
            holder.nameText.setText(mKOLUpdateElement.cityName + "(" + formatDataSize(mKOLUpdateElement.serversize) + ")");
            
            // The update icon appears for finished cities that have an update flag, and it always
            // appears for unfinished cities, where it doubles as the start/pause button.
            if (mKOLUpdateElement.update) {
                holder.updateImage.setVisibility(View.VISIBLE);
                holder.updateImage.setImageResource(R.drawable.download_bg);
            } else {
                holder.updateImage.setVisibility(View.GONE);
            }
            
            // Finished cities hide the progress area. Unfinished ones show the ratio, with the
            // pause drawable by default; a suspended city switches to the start drawable and a
            // "paused" label, and a waiting city keeps the pause drawable with a "waiting" label.
            if (mKOLUpdateElement.ratio == 100) {
                holder.bottomLayout.setVisibility(View.GONE);
            } else {
                
                holder.bottomLayout.setVisibility(View.VISIBLE);
               
                holder.progressBar.setProgress(mKOLUpdateElement.ratio);
                holder.sizeText.setText("已下载 " + mKOLUpdateElement.ratio + "%");
                holder.updateImage.setVisibility(View.VISIBLE);
                holder.updateImage.setImageResource(R.drawable.download_pause_bg);
                // 3: suspended
                if (mKOLUpdateElement.status == MKOLUpdateElement.SUSPENDED) {
                    holder.sizeText.setText("已暂停 " + mKOLUpdateElement.ratio + "%");
                    holder.updateImage.setImageResource(R.drawable.download_bg);  
                // 2: waiting
                } else if (mKOLUpdateElement.status == MKOLUpdateElement.WAITING) {
                    holder.sizeText.setText("等待下载 " + mKOLUpdateElement.ratio + "%");
                    holder.updateImage.setImageResource(R.drawable.download_pause_bg);
                } 
            }
            
            
            // 删除
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                
                // position is captured when the row is bound; every action re-sorts listSouce and
                // refreshes the rows, so the indexes captured this way are rebuilt afterwards.
                @Override
                public void onClick(View v) {
                   
                    deleteCity(position);
                }
            });
            
            
            // 暂停/下载
            holder.updateImage.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    // For a finished city, tapping starts a new download, which is how an update
                    // is fetched. For an unfinished city, tapping pauses it if it is downloading
                    // or waiting and resumes it if it is suspended; any other status does nothing.
                    if (mKOLUpdateElement.ratio == 100) {
                        
                        downLoadCity(position);
                    } else {
                        
                        // 1: downloading, 2: waiting, 3: suspended
                        if (mKOLUpdateElement.status == MKOLUpdateElement.DOWNLOADING
                                || mKOLUpdateElement.status == MKOLUpdateElement.WAITING) {
                            pauseDownLoadCity(position);
                        } else if (mKOLUpdateElement.status == MKOLUpdateElement.SUSPENDED) {
                            downLoadCity(position);
                        }
                    }
                }
            });
            
            return convertView;
        }
            
        /**
         * Below 1 MiB the size is shown as whole kilobytes using integer division, otherwise as
         * megabytes with one decimal. For example, 524288 gives "512K", 1000 gives "0K", and
         * 3670016 / 1048576.0 = 3.5 gives "3.5M".
         */
        public String formatDataSize(int size) {
            
            String ret = "";
            if (size < (1024 * 1024)) {
                ret = String.format("%dK", size / 1024);
            } else {
                ret = String.format("%.1fM", size / (1024 * 1024.0));
            }
            
            return ret;
        }
        
        /**
         * On success it re-reads the city's element, passes it to the activity's city list,
         * reloads every entry from the engine and sorts them through formatData; on failure it
         * only shows a toast.
         */
        public void downLoadCity(int position) {
            
            MKOLUpdateElement mKOLUpdateElement = listSouce.get(position);
            if (mKOLUpdateElement != null) {
                if (mOffline.start(mKOLUpdateElement.cityID)) {
                    Toast.makeText(getActivity(), mKOLUpdateElement.cityName + " 离线地图开始下载", Toast.LENGTH_LONG).show();
                    // The listed element is a snapshot taken before start, so it is fetched again
                    // so that the status passed on is the new one.
                    mKOLUpdateElement = mOffline.getUpdateInfo(mKOLUpdateElement.cityID);
                    if (null != main) {
                        main.cityListImp.onOffLineMapDownLoad(mKOLUpdateElement.cityID, OFFLINEMAP_DOWADLOADING, mKOLUpdateElement);
                    }
             
                    listSouce.clear();
                    listSouce.addAll(formatData(mOffline.getAllUpdateInfo()));
                    notifyDataSetChanged();
                    
                } else {
                    Toast.makeText(getActivity(), mKOLUpdateElement.cityName + " 离线地图下载失败", Toast.LENGTH_LONG).show();
                }
                
            }
            
        }
        
        /**
         * Follows the same sequence as downLoadCity but calls pause and sends
         * OFFLINEMAP_DOWADLOAD_PAUSE.
         */
        public void pauseDownLoadCity(int position) {
            
            MKOLUpdateElement mKOLUpdateElement = listSouce.get(position);
            
            if (mKOLUpdateElement != null) {
                if (mOffline.pause(mKOLUpdateElement.cityID)) {
                    Toast.makeText(getActivity(), mKOLUpdateElement.cityName + " 离线地图暂停下载", Toast.LENGTH_LONG).show();
                    mKOLUpdateElement = mOffline.getUpdateInfo(mKOLUpdateElement.cityID);
                    if (null != main) {
                        main.cityListImp.onOffLineMapDownLoad(mKOLUpdateElement.cityID, OFFLINEMAP_DOWADLOAD_PAUSE, mKOLUpdateElement);
                    }
                    
                    listSouce.clear();
                    listSouce.addAll(formatData(mOffline.getAllUpdateInfo()));
                    notifyDataSetChanged();
                }  else {
                    Toast.makeText(getActivity(), mKOLUpdateElement.cityName + " 离线地图暂停失败", Toast.LENGTH_LONG).show();
                }
            } 
        }
        
        /**
         * The id and name are copied before remove so that they can still be reported afterwards;
         * this notification carries the city name rather than an element.
         */
        public void deleteCity(int position) {
            
            MKOLUpdateElement mKOLUpdateElement = listSouce.get(position);
            if (mKOLUpdateElement != null) {
                int id = mKOLUpdateElement.cityID;
                String name = mKOLUpdateElement.cityName;
                if (mOffline.remove(mKOLUpdateElement.cityID)) {
                    Toast.makeText(getActivity(), name + " 离线地图删除成功", Toast.LENGTH_LONG).show();
                    if (null != main) {
                        main.cityListImp.onOffLineMapDownLoad(id, OFFLINEMAP_DOWADLOAD_DELETE, name);
                    }
                  
                    listSouce.clear();
                    listSouce.addAll(formatData(mOffline.getAllUpdateInfo()));
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), name + " 离线地图删除失败", Toast.LENGTH_LONG).show();
                }
            }
        
        }

        /**
         * Caches the row's child views so that recycled rows skip findViewById.
         */
        class ViewHolder {
            
            TextView nameText;
            TextView sizeText;
            ImageView deleteImage;
            ImageView updateImage;
            LinearLayout bottomLayout;
            ProgressBar progressBar;
        }
       
        }
        

    @Override
    public void onGetOfflineMapState(int type, int state) {
        // For TYPE_DOWNLOAD_UPDATE the state argument is used as the city id for getUpdateInfo;
        // TYPE_NEW_OFFLINE only logs the number of imported packages, and other types are ignored.
        switch (type) {
        case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
            // 处理下载进度更新提示
            MKOLUpdateElement update = mOffline.getUpdateInfo(state);
            Log.e(TAG, "TYPE_DOWNLOAD_UPDATE:" + update.cityName + "<>" + update.cityID  + "<>" + update.ratio);
            updateElement(update);
            break;
        case MKOfflineMap.TYPE_NEW_OFFLINE:
            // 处理离线地图包导入提示
            Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
            break;
           
        }
    }

    @Override
    public void onOffLineMapDownLoad(int cityID, int type, Object obj) {
        
        // 处理离线地图状态，这个自己进行自由的处理
        switch (type) {
        case OFFLINEMAP_EXIST:
            List<MKOLUpdateElement> downloadUpdateInfoList = (List<MKOLUpdateElement>) obj;
            if (downloadUpdateInfoList != null && downLoadListAdapter != null) {
                downLoadListAdapter.listSouce.clear();
                downLoadListAdapter.listSouce.addAll(formatData(downloadUpdateInfoList));
                downLoadListAdapter.notifyDataSetChanged();
            }

            break;
        case OFFLINEMAP_DOWADLOADING:
            List<MKOLUpdateElement> newDownloadUpdateInfoList = (List<MKOLUpdateElement>) obj;
            if (newDownloadUpdateInfoList != null && downLoadListAdapter != null) {
                downLoadListAdapter.listSouce.clear();
                downLoadListAdapter.listSouce.addAll(formatData(newDownloadUpdateInfoList));
                downLoadListAdapter.notifyDataSetChanged();
            }
            break;

        case OFFLINEMAP_DOWADLOAD_UPDATE:
            updateElement((MKOLUpdateElement) obj);
            break;
        }
    }

    /**
     * 对已下载和未下载的列表进行排列
     */
    public List<MKOLUpdateElement> formatData(List<MKOLUpdateElement> allUpdateInfoList) {

        // Sorts unfinished entries before finished ones, and puts downloading entries at the very
        // top by inserting each one at index 0. For example, the input [A done, B waiting, C
        // downloading, D downloading] gives [D, C, B, A], so downloading entries end up in reverse
        // input order.
        List<MKOLUpdateElement> newDownloadUpdateInfoList = new ArrayList<MKOLUpdateElement>();

        updateInfoList.clear();
        downLoadUpdateInfoList.clear();
        for (MKOLUpdateElement mue : allUpdateInfoList) {
            if (mue.ratio == 100) {
                updateInfoList.add(mue);
            } else {
                // 1: downloading, kept at the top
                if (mue.status == MKOLUpdateElement.DOWNLOADING) {
                    downLoadUpdateInfoList.add(0, mue);
                } else {
                    downLoadUpdateInfoList.add(mue);
                }
            }
        }
        
        newDownloadUpdateInfoList.addAll(downLoadUpdateInfoList);
        newDownloadUpdateInfoList.addAll(updateInfoList);
        
        return newDownloadUpdateInfoList;
    }

    /**
     * 对已下载和未下载的列表进行排列
     */
    public List<MKOLUpdateElement> formatData() {

        // Re-sorts whatever the shared buckets held after the previous formatData call, not the
        // adapter's rows. They are copied into the result list first because the buckets are
        // cleared before the loop reads that copy.
        List<MKOLUpdateElement> newDownloadUpdateInfoList = new ArrayList<MKOLUpdateElement>();
        
        newDownloadUpdateInfoList.addAll(downLoadUpdateInfoList);

        newDownloadUpdateInfoList.addAll(updateInfoList);

        updateInfoList.clear();
        downLoadUpdateInfoList.clear();

        for (MKOLUpdateElement mue : newDownloadUpdateInfoList) {
            if (mue.ratio == 100) {
                updateInfoList.add(mue);
            } else {

                // 1: downloading, kept at the top
                if (mue.status == MKOLUpdateElement.DOWNLOADING) {
                    downLoadUpdateInfoList.add(0, mue);
                } else {
                    downLoadUpdateInfoList.add(mue);
                }

            }
        }
        newDownloadUpdateInfoList.clear();
        newDownloadUpdateInfoList.addAll(downLoadUpdateInfoList);
        newDownloadUpdateInfoList.addAll(updateInfoList);

        return newDownloadUpdateInfoList;
    }
    
    /**
     * Finds the row with the same cityID and replaces it in place, so progress ticks keep the row
     * order. Only when the ratio reaches 100 does it report completion to the city list and reload
     * and re-sort everything from the engine, which moves the city into the finished section. If
     * no row matches, nothing is added.
     */
    public void updateElement(MKOLUpdateElement update) {
        
        if (null != update && downLoadListAdapter != null) {
            
            for (int x = 0; x < downLoadListAdapter.listSouce.size(); x++) {
                if (update.cityID == downLoadListAdapter.listSouce.get(x).cityID) {
                    downLoadListAdapter.listSouce.set(x, update);
                    downLoadListAdapter.notifyDataSetChanged();
                    
                    if (update.ratio == 100) {
                        Toast.makeText(getActivity(), update.cityName + " 离线地图下载完成", Toast.LENGTH_LONG).show();
                        if (null != main) {
                            if (null != main.cityListImp) {
                                main.cityListImp.onOffLineMapDownLoad(update.cityID, OFFLINEMAP_DOWADLOAD_SUC, update);
                            }
                        }
                        downLoadListAdapter.listSouce.clear();
                        downLoadListAdapter.listSouce.addAll(formatData(mOffline.getAllUpdateInfo()));
                        downLoadListAdapter.notifyDataSetChanged();
                    }
                    // Stops after the first match, because the list may have just been rebuilt and
                    // x no longer applies to it.
                    return;
                }
            }
        }
    }
}
