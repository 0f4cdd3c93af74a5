/*
 * Screen that lists VPN servers grouped into expandable country rows and lets the user pick a
 * whole country or a single server. refreshData rebuilds countryList from VpnManager's servers for
 * the adapter; a refresh starts LoadDataService plus a one-second Handler tick that gives up after
 * REFRESH_TIMEOUT ticks, and a PingFinishedEvent on the main thread rebuilds the list and stops
 * the spinner. While a VPN is connected, a refresh first asks the user to disconnect and then
 * waits for the DISABLED status. A pick stores the server in VpnManager and finishes with
 * RESULT_OK, after a confirmation dialog when the ping is unreachable.
 */
package net.mitezo.free.proxy.vpngerman.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.orhanobut.logger.Logger;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.base.BaseStateActivity;
import com.valtavo.allconnect.bean.CountryBean;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.dialog.SelectServerPingTimeoutDialog;
import com.valtavo.allconnect.event.PingFinishedEvent;
import com.valtavo.allconnect.ping.ServerPinger;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.LoadDataService;
import com.valtavo.base.dialog.CommonBaseSafeDialog;
import com.valtavo.base.dialog.SingleRoundDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.mitezo.free.proxy.vpngerman.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own pull-to-refresh listener and as the adapter's callback for radio-button
 * selection of countries and servers.
 */
public class ServerListActivity extends BaseStateActivity implements SwipeRefreshLayout.OnRefreshListener, ServerListAdapter.ServerCallback {

    /**
     * Preference key set to true when the user taps the tip's button; checkIfShowTips then hides
     * the tip on later visits.
     */
    public static final String IS_SHOW_SELECT_SERVER_TIP = "is_show_select_server_tip";
    public static final String ACTION_REFRESH_SERVER_LIST = "action_refresh_server_list";
    private RecyclerView recyclerView;
    private ServerListAdapter serverListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when the user agrees to disconnect for a refresh; onStatusChanged clears it and
     * refreshes once the connection state becomes DISABLED.
     */
    private boolean refreshOnDisconnect;
    private Toolbar toolbar;
    private View msgViewLayout;
    /**
     * Turned on by a long press on the toolbar; from then on updateDebugInfo replaces the toolbar
     * title with load statistics after each ping finish.
     */
    private boolean showDebugInfo;

    /**
     * Given to the adapter at construction; refreshData clears and refills this same list object,
     * then notifies the adapter.
     */
    List<MultiItemEntity> countryList = new ArrayList<>();

    /**
     * Server waiting for confirmation in a ping timeout dialog; the dialogs' OK handlers read it
     * back.
     */
    private ServerBean currentSelectedServer;

    public static final int MSG_CHECK_TIMEOUT = 0;

    //刷新超时时间 16s
    public static final int REFRESH_TIMEOUT = 16;

    /**
     * Count of timeout ticks since refreshServerList last reset it to zero.
     */
    private int refreshTimeCount;

    public ServerListActivity() {
        super(R.layout.activity_server_list);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_CHECK_TIMEOUT: {
                    refreshTimeCount++;
                    Logger.d("refreshTimeCount = " + refreshTimeCount);
                    if (refreshTimeCount < REFRESH_TIMEOUT) {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 1000L);
                        }
                    } else {
                        ToastUtils.showShort(R.string.load_error);
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onVpnStateServiceConnected() {
        if (isVpnConnected()) {

        }
    }

    @Override
    protected void onStatusChanged() {
        // Reacts only while a disconnect-then-refresh is pending; clearing the flag first keeps
        // later status changes from starting another refresh.
        if (refreshOnDisconnect && connectionStatus == AllStateService.ConnectState.DISABLED) {
            refreshOnDisconnect = false;
            checkIfRefresh();
        }
    }

    @Override
    protected void initViews() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Returning false leaves the long click unconsumed; the press only reveals the debug info.
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDebugInfo = true;
                updateDebugInfo();
                return false;
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Shows the spinner if a load or ping is already running, so checkIfRefresh and the
        // selection callbacks treat the list as busy.
        swipeRefreshLayout.setRefreshing(VpnManager.getInstance().isLoadingOrPinging());

        msgViewLayout = findViewById(R.id.select_server_msg);
        findViewById(R.id.btn_get_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgViewLayout.setAnimation(AnimationUtils.loadAnimation(Utils.getApp(), R.anim.anim_fade_in));
                msgViewLayout.setVisibility(View.GONE);
                // Persisting the flag keeps the tip hidden on later visits through
                // checkIfShowTips.
                SPUtils.getInstance().put(IS_SHOW_SELECT_SERVER_TIP, true);
            }
        });

        recyclerView = findViewById(R.id.lv_server_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        serverListAdapter = new ServerListAdapter(countryList);
        serverListAdapter.setServerCallback(this);
        recyclerView.setAdapter(serverListAdapter);

        // Paired with the unregister in onDestroy; PingFinishedEvent arrives in onEvent on the
        // main thread.
        EventBus.getDefault().register(this);

        serverListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                try {

                    MultiItemEntity entity = serverListAdapter.getItem(position);
                    if (entity instanceof CountryBean) {
                        CountryBean countryBean = (CountryBean) entity;
                        // The position given to expand and collapse is offset by the header count:
                        // with the two headers from addHeaderView, data position 3 becomes 5.
                        int pos = position + serverListAdapter.getHeaderLayoutCount();
                        Logger.d(" isExpanded = " + countryBean.isExpanded() + " pos = " + pos + " getHeaderLayoutCount = " + serverListAdapter.getHeaderLayoutCount());
                        if (pos >= 0) {
                            if (countryBean.isExpanded()) {
                                serverListAdapter.collapse(pos);
                            } else {
                                serverListAdapter.expand(pos);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        serverListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only radio-button clicks are handled; the item type decides between a country
                // pick and a single-server pick, and the instanceof checks guard the casts.
                MultiItemEntity entity = serverListAdapter.getItem(position);
                if (entity != null) {
                    try {
                        int itemType = entity.getItemType();
                        Logger.d("setOnItemChildClickListener position = " + position + " itemType = " + itemType);
                        switch (itemType) {

                            case ServerListAdapter.TYPE_COUNTRY: {
                                if (view.getId() == R.id.item_radio_button && entity instanceof CountryBean) {
                                    CountryBean countryBean = (CountryBean) entity;
                                    serverListAdapter.onSelectCountry(countryBean);
                                }
                            }

                            break;

                            case ServerListAdapter.TYPE_CITY: {
                                if (view.getId() == R.id.item_radio_button && entity instanceof ServerBean) {
                                    ServerBean server = (ServerBean) entity;
                                    serverListAdapter.onSelectServer(server);
                                }
                            }
                            break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Shows the servers VpnManager already holds without starting a reload; a reload only
        // comes from a swipe or the refresh menu item.
        refreshData();

        addHeaderView();

        checkIfShowTips();
    }

    private void checkIfShowTips() {
        if (SPUtils.getInstance().getBoolean(IS_SHOW_SELECT_SERVER_TIP)) {
            msgViewLayout.setVisibility(View.GONE);
        }
    }

    private void addHeaderView() {
        // View.inflate with a parent attaches the layout to the new FrameLayout and returns that
        // FrameLayout, so each header added is the wrapper; the header and the divider line make
        // two headers.
        View headViewRoot = View.inflate(this, R.layout.server_item_header_view, new FrameLayout(this));
        serverListAdapter.addHeaderView(headViewRoot);

        View lineView = View.inflate(this, R.layout.item_line, new FrameLayout(this));
        serverListAdapter.addHeaderView(lineView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_server_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu item falls through to default handling.
        if (item.getItemId() == R.id.refresh) {
            checkIfRefresh();
        }
        return true;
    }

    private void checkIfRefresh() {
        // The spinner serves as the busy flag: while it shows, a new refresh is refused with a
        // toast, and with a VPN connected the user is asked to disconnect instead of reloading.
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShort(R.string.server_pinging);
        } else {
            if (isVpnConnected()) {
                showAlertDialog();
            } else {
                refreshServerList();
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void updateDebugInfo() {
        if (showDebugInfo) {
            String loadSource = SPUtils.getInstance().getString("load_source");
            long loadTime = SPUtils.getInstance().getLong("load_time");
            String loadCostTime = SPUtils.getInstance().getString("load_cost_time");
            String pingCostTime = SPUtils.getInstance().getString("ping_cost_time");
            // The stored load time in milliseconds is shown as hours:minutes:seconds; the title
            // shows the load source and the subtitle the load and ping costs.
            String loadTimeText = TimeUtils.millis2String(loadTime, new SimpleDateFormat("HH:mm:ss"));
            toolbar.setTitle(loadSource);
            toolbar.setSubtitle(loadTimeText + " l:" + loadCostTime + " p:" + pingCostTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any pending timeout tick so the handler does not act on a destroyed screen.
        handler.removeMessages(MSG_CHECK_TIMEOUT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        Logger.i("ping finished... currentServer = " + VpnManager.getInstance().getCurrentServer());
        refreshData();
        // A ping finish ends the refresh, so the spinner stops here; a pending tick under the
        // limit then finds it stopped and does not reschedule.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        updateDebugInfo();

    }

    private void refreshData() {
        List<ServerBean> servers = VpnManager.getInstance().getServers();
        // A null server list leaves the current rows as they are.
        if (servers == null) {
            return;
        }
        countryList.clear();

        // Groups servers by country name in order of first appearance: servers A1, B1, A2 give
        // country A with two sub-items and country B with one. A country row takes ping time and
        // load from its first server only, and a server with an empty country name always gets a
        // row of its own.
        for (ServerBean serverBean : servers) {
            CountryBean countryBean = getCountryBean(serverBean.getCountryName());
            if (countryBean != null) {
                countryBean.addSubItem(serverBean);
            } else {
                countryBean = new CountryBean();
                countryBean.setCountry(serverBean.getCountry());
                countryBean.setCountryName(serverBean.getCountryName());
                countryBean.setPingTime(serverBean.getDelayTime());
                countryBean.setLoad(serverBean.getLoad());
                countryBean.addSubItem(serverBean);
                countryList.add(countryBean);
            }
        }

        if (serverListAdapter != null) {
            serverListAdapter.notifyDataSetChanged();
        }
    }


    private CountryBean getCountryBean(String country) {
        if (TextUtils.isEmpty(country)) {
            return null;
        }
        for (int index = 0; index < countryList.size(); index++) {
            // The cast holds because refreshData adds only CountryBean objects to this list.
            CountryBean countryBean = (CountryBean) countryList.get(index);
            if (country.equals(countryBean.getCountryName())) {
                return countryBean;
            }
        }
        return null;
    }

    /**
     * The spinner must be on before the first tick, posted with no delay, checks it, or the
     * watchdog stops after one tick.
     */
    private void refreshServerList() {
        swipeRefreshLayout.setRefreshing(true);
        refreshTimeCount = 0;
        handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 0);
        LoadDataService.startRefresh(Utils.getApp());
    }

    private void showAlertDialog() {
        // Stops any spinner the swipe gesture started, since no reload runs until the VPN has
        // disconnected.
        swipeRefreshLayout.setRefreshing(false);
        SingleRoundDialog.showDialog(this, R.string.disconnect_to_refresh_msg).setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
            @Override
            public void onOkClick() {
                // The refresh itself waits until onStatusChanged sees the DISABLED state.
                disconnectVPNConnection();
                refreshOnDisconnect = true;
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    @Override
    public void onRefresh() {
        if (isVpnConnected()) {
            showAlertDialog();
        } else {
            refreshServerList();
        }
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ServerListActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onSelectCountry(CountryBean countryBean) {
        // While refreshing, the pick is refused and notifyDataSetChanged redraws the rows from the
        // adapter's current state.
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShort(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
        } else {
            // Pings every server of the country; the listener shows a progress dialog at start and
            // passes the server reported at finish to onCountryPingFinished.
            ServerPinger serverPinger = new ServerPinger(countryBean.getSubItems());
            serverPinger.setPingListener(new ServerPinger.PingListener() {
                @Override
                public void onPingStart() {
                    showPingDialog();
                }

                @Override
                public void onPingFinished(ServerBean server) {
                    onCountryPingFinished(server);
                }
            });
            serverPinger.startPing();
        }
    }

    @Override
    public void onSelectServer(ServerBean server) {
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShort(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
        } else {
            currentSelectedServer = server;
            long pingTime = server.getPingTime();
            // A ping time at or above ServerPinger.UNREACHABLE_PING_TIME needs confirmation in a
            // dialog; a lower one selects the server at once.
            if (pingTime >= ServerPinger.UNREACHABLE_PING_TIME) {
                showServerPingTimeoutDialog();
            } else {
                onFinalSelectServer(server);
            }
        }
    }

    private void showPingDialog() {
        showProgressDialog(R.string.server_pinging_msg);
    }

    private void showServerPingTimeoutDialog() {
        SelectServerPingTimeoutDialog dialog = new SelectServerPingTimeoutDialog(this, "type_server");
        dialog.setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
            @Override
            public void onOkClick() {
                onFinalSelectServer(currentSelectedServer);
            }

            @Override
            public void onCancelClick() {
                serverListAdapter.notifyDataSetChanged();
            }
        });
        // The dialog is shown only while the screen is resumed; otherwise nothing appears and the
        // pick is not applied.
        if (isResumed) {
            dialog.show();
        }
    }

    private void showCountryPingTimeoutDialog() {
        SelectServerPingTimeoutDialog dialog = new SelectServerPingTimeoutDialog(this, "type_country");
        dialog.setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
            @Override
            public void onOkClick() {
                onFinalSelectCountryServer(currentSelectedServer);
            }

            @Override
            public void onCancelClick() {
                serverListAdapter.notifyDataSetChanged();
            }
        });
        if (isResumed) {
            dialog.show();
        }
    }

    private void onFinalSelectServer(ServerBean server) {
        ServerBean currentServer = VpnManager.getInstance().getCurrentServer();
        // The select mode changes only when a current server exists and its host differs; a first
        // pick or the same host keeps the mode.
        if (currentServer != null && !TextUtils.equals(server.getHost(), currentServer.getHost())) {
            VpnManager.getInstance().setServerSelectMode("user_select_server");
        }
        VpnManager.getInstance().setCurrentServer(server);
        setResult(RESULT_OK);
        finish();
    }

    private void onFinalSelectCountryServer(ServerBean server) {
        ServerBean currentServer = VpnManager.getInstance().getCurrentServer();
        // Same rule as onFinalSelectServer but compared by country: staying within the current
        // server's country keeps the select mode.
        if (currentServer != null && !TextUtils.equals(server.getCountry(), currentServer.getCountry())) {
            VpnManager.getInstance().setServerSelectMode("user_select_country");
        }
        VpnManager.getInstance().setCurrentServer(server);
        setResult(RESULT_OK);
        finish();
    }

    private void onCountryPingFinished(ServerBean server) {

        // The progress dialog from onPingStart is closed first, even when the result is then
        // dropped for a null server or a screen that is not resumed.
        dismissProgressDialog();

        if (server == null) {
            return;
        }

        if (!isResumed) {
            return;
        }

        currentSelectedServer = server;
        long pingTime = server.getPingTime();
        if (pingTime >= ServerPinger.UNREACHABLE_PING_TIME) {
            showCountryPingTimeoutDialog();
        } else {
            onFinalSelectCountryServer(server);
        }
    }


}
