/*
 * Builds a horizontal row of menu columns for a TV player: a main menu at the left, and to its
 * right columns that each selection opens, such as package lists, channel lists, VOD lists, search
 * results and settings panes. Menu, package and search selections call trimViews to drop every
 * column to the right of the one acting. New columns get their data from DatabaseManager on an io
 * thread and are added on the main thread; the last load started is held in subscription, so
 * trimming or detaching disposes it. D-pad keys move focus between the tracked columns in views,
 * mirrored for right-to-left layouts, and each navigation key or touch schedules the whole menu to
 * hide. Playing a channel or VOD goes through lock checks to the OnActionListener, and channels
 * plus currentChannel hold the list that previous, next and numbered selection step through.
 */
package com.mitebex.playerpro.widget;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.mitebex.playerpro.LoginActivity;
import com.mitebex.playerpro.R;
import com.mitebex.playerpro.download.ApiClient;
import com.mitebex.playerpro.model.Authentification;
import com.mitebex.playerpro.model.Channel;
import com.mitebex.playerpro.model.ChannelContainer;
import com.mitebex.playerpro.model.Menu;
import com.mitebex.playerpro.model.Package;
import com.mitebex.playerpro.model.PackageFilm;
import com.mitebex.playerpro.model.PackageSeries;
import com.mitebex.playerpro.model.PackageUtil;
import com.mitebex.playerpro.model.ScreenSettingView;
import com.mitebex.playerpro.model.UserInfo;
import com.mitebex.playerpro.model.VersionInfo;
import com.mitebex.playerpro.model.VodChannel;
import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.playerpro.util.DelayedRunner;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.PrefsUtil;
import com.mitebex.playerpro.util.RtlUtil;
import com.mitebex.playerpro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QHDMenuView extends LinearLayout {
    /**
     * Tracked columns in left-to-right order, with the main menu at index 0. Panes added with
     * addView alone (auto start, days remaining, tutorial, software update) are children but not
     * entries here. Key navigation therefore never lands on them as a column, and their own key
     * listeners send focus back to the last entry.
     */
    private List<FocusableView> views = new ArrayList<>();
    /**
     * Delays hiding the whole menu; scheduleHide posts to it and hide cancels it.
     */
    private DelayedRunner hideRunner = new DelayedRunner();
    /**
     * Read from DatabaseManager at construction, except in the layout editor preview, where
     * isInEditMode is true and no database call is made.
     */
    private UserInfo userInfo = isInEditMode() ? null : DatabaseManager.getUserInfo();
    /**
     * Holds only the most recently started load. Each loader overwrites it, so trimViews and
     * onDetachedFromWindow dispose that one load.
     */
    private Disposable subscription;
    /**
     * Shared error callback for the loads: the throwable is logged and the column that would have
     * shown the data is not added.
     */
    private Consumer<Throwable> errorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            Logger.printException(throwable, "");
        }
    };
    /**
     * Receives played channels and VODs; while it is null, playChannel and playVodDirect return
     * without hiding the menu or recording the play.
     */
    private OnActionListener action;
    /**
     * List that previous, next and numbered selection step through. It is set by selectChannel and
     * setCurrentChannel and cleared when a VOD plays. It is null when a channel was picked from a
     * mixed container column.
     */
    private List<Channel> channels;
    private Channel currentChannel;

    /**
     * Layout-inflation constructor; it delegates with a default style of 0, so initView runs once.
     */
    public QHDMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QHDMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Loads the series root list off the main thread and shows it as a new column. DatabaseManager
     * is asked for series under the parents "101", "103", "104" and "105", and then the entries
     * whose own id is 103, 104 or 105 are dropped from that result.
     */
    private void getSeriesPackage() {
        subscription = Observable.just("101")
                .flatMap(new Function<String, Observable<List<PackageSeries>>>() {
                    @Override
                    public Observable<List<PackageSeries>> apply(String s) throws Exception {
                        return Observable.<List<PackageSeries>>just(DatabaseManager.getPackageSeriesByParents(s, "103", "104", "105"));
                    }
                })
                .flatMap(new Function<List<PackageSeries>, Observable<List<PackageSeries>>>() {
                    @Override
                    public Observable<List<PackageSeries>> apply(List<PackageSeries> list) throws Exception {
                        List<PackageSeries> packageSeriesList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            PackageSeries series = list.get(i);
                            long id = series.getId();
                            // Empty branch: matching ids are skipped, and every other series is
                            // kept in its original order.
                            if (id == 105 || id == 104 || id == 103) {

                            } else {
                                packageSeriesList.add(series);
                            }
                        }
                        return Observable.<List<PackageSeries>>just(packageSeriesList);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .subscribe(new Consumer<List<PackageSeries>>() {
                    @Override
                    public void accept(List<PackageSeries> list) throws Exception {
                        // Conversion and sorting run on the main thread. Packages are ordered by
                        // ascending id, so ids 7, 3, 5 are listed as 3, 5, 7.
                        List<Package> packageList = PackageUtil.seriesListToPackages(list);
                        Collections.sort(packageList, new Comparator<Package>() {
                            @Override
                            public int compare(Package o1, Package o2) {
                                if (o1.id > o2.id) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        });
                        showSeriesPackages(packageList);
                    }
                }, errorHandler);
    }

    /**
     * Finds the package holding the last played channel. The stored "last_channel" name is looked
     * up with DatabaseManager.getChannel, and its pack id is compared with each package id.
     * Returns -1 when nothing is stored, the channel is not found or no package matches; with pack
     * id 12 and packages of ids 10, 12, 15 it returns 1.
     */
    private int findLastPackageIndex(List<Package> packages) {
        String fullName = PrefsUtil.getString2("last_channel");
        Logger.info("last channel " + fullName);
        if (!TextUtils.isEmpty(fullName)) {
            Channel channel = DatabaseManager.getChannel(fullName);
            if (channel != null) {
                long packId = channel.getPackId();
                for (int i = 0; i < packages.size(); i++) {
                    if (packId == packages.get(i).getId()) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Adds a column both as a child view and as a tracked entry; key navigation and show only see
     * columns added this way.
     */
    private void addItemView(FocusableView itemView) {
        addView((View) itemView);
        views.add(itemView);
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        // The main menu is always the first child and entry 0 of views, which show and
        // trimViews(0) rely on.
        buildMainMenu();
    }

    /**
     * Screen-size pane added as a tracked column, so D-pad right can move focus into it from the
     * settings menu.
     */
    private void showScreenSetting() {
        ScreenSettingView screenSettingView = new ScreenSettingView(getContext());
        addView(screenSettingView);
        views.add(screenSettingView);
    }

    private void showAutoStart() {
        // The auto-start pane is added only as a child, not to views, so its own key listener has
        // to bring focus back.
        AutoStartView autoStartView = new AutoStartView(getContext());
        addView(autoStartView);
        autoStartView.getBox().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Left returns focus to the last tracked column, which is the settings menu
                    // because this pane is not tracked.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && autoStartView.hasFocus()) {
                        views.get(views.size() - 1).resumeFocus();
                        return true;
                    }

                    // Down is swallowed, so focus cannot leave the box downward.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Shows the days-remaining pane with the cached "active_code" and "active_msg" values and asks
     * the server again. When the first authentication entry's status equals "001", the new message
     * is stored under "active_msg" and bound with the cached status. Any other status leaves the
     * text as bound, and a failed call is only logged.
     */
    private void showDaysRemaining() {
        final DaysRemainingView daysView = new DaysRemainingView(getContext());
        String status = PrefsUtil.getString2("active_code");
        String msg = PrefsUtil.getString2("active_msg");
        subscription = ApiClient.authenticate(DatabaseManager.getUserInfo()).subscribe(new Consumer<Authentification>() {
            @Override
            public void accept(Authentification authentification) throws Exception {
                if ("001".equals(authentification.authentification.get(0).status)) {
                    PrefsUtil.putString2("active_msg", authentification.authentification.get(0).msg);
                    daysView.bind(status, authentification.authentification.get(0).msg);
                }
            }
        }, errorHandler);
        daysView.bind(status, msg);
        addView(daysView);
    }

    private void showUseTutorial() {
        // The tutorial pane fills the remaining space and is not a tracked column.
        TutorialView tutorialView = new TutorialView(getContext());
        tutorialView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tutorialView);
    }

    private void scheduleHide() {
        // Posts a hide of the whole menu 35000 ms (35 seconds) later; it is called from show, from
        // navigation keys and from touches.
        hideRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 35000);
    }

    private void handleKeyEvent(KeyEvent event) {
        // Only back and the D-pad keys listed in isNavigationKey schedule the hide again; other
        // keys leave the timer as it is.
        if (isNavigationKey(event.getKeyCode())) {
            scheduleHide();
        }
    }

    /**
     * Builds the settings menu as a tracked column to the right of the main menu. The order of the
     * list fixes the indices the listener uses: 0 update, 1 days remaining, 2 tutorial, 3 factory
     * reset, 4 auto start, 5 decode, 6 font size, 7 screen size.
     */
    private void buildSettingsMenu() {
        final MenuView menuView = new MenuView(getContext());
        List<Menu> menus = new ArrayList<>();

        menus.add(buildMenu(R.string.software_update, R.drawable.ic_update_n, R.drawable.ic_update_s, R.drawable.ic_update_f));
        menus.add(buildMenu(R.string.days_remaining, R.drawable.ic_days_remaining_n, R.drawable.ic_days_remaining_s, R.drawable.ic_days_remaining_f));
        menus.add(buildMenu(R.string.use_tutorial, R.drawable.ic_use_tutorial_n, R.drawable.ic_use_tutorial_s, R.drawable.ic_use_tutorial_f));
        menus.add(buildMenu(R.string.factory_reset, R.drawable.ic_factory_reset_n, R.drawable.ic_factory_reset_n, R.drawable.ic_factory_reset_s));
        menus.add(buildMenu(R.string.auto_start, R.drawable.ic_auto_start_n, R.drawable.ic_auto_start_n, R.drawable.ic_auto_start_f));
        menus.add(buildMenu(R.string.decode, R.drawable.ic_decode_n, R.drawable.ic_decode_n, R.drawable.ic_decode_f));
        menus.add(buildMenu(R.string.font_size, R.drawable.ic_decode_n, R.drawable.ic_decode_n, R.drawable.ic_decode_f));
        menus.add(buildMenu(R.string.screen_size, R.drawable.ic_decode_n, R.drawable.ic_decode_n, R.drawable.ic_decode_f));
        menuView.setMenus(menus, true);
        menuView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.menu_width), ViewGroup.LayoutParams.WRAP_CONTENT));
        addItemView(menuView);
        menuView.setMenuListener(new MenuView.MenuListener() {

            @Override
            public void onSelectionChanged(int index) {
                // Keeps the columns up to and including the settings menu and removes the pane of
                // the previous selection before the new one is added. Index 3 has no case, so
                // selecting factory reset leaves the area to the right empty.
                int offset = views.indexOf(menuView);
                trimViews(offset);
                switch (index) {
                    case 0:
                        showSoftwareUpdate();
                        break;
                    case 1:
                        showDaysRemaining();
                        break;
                    case 2:
                        showUseTutorial();
                        break;
                    case 4:
                        showAutoStart();
                        break;
                    case 5:
                        showDecodeSetting();
                        break;
                    case 6:
                        showFontSetting();
                        break;
                    case 7:
                        showScreenSetting();
                        break;
                }
            }

            @Override
            public void onItemClicked(int index) {
                // factory reset only acts on click, not on selection
                if (index == 3) {
                    // The menu is hidden before the reset dialog opens.
                    setVisibility(View.GONE);
                    showResetDialog();
                }
            }
        });
    }

    private void showFontSetting() {
        // Font pane added as a tracked column, like the decode and screen panes.
        FontSettingView fontSettingView = new FontSettingView(getContext());
        addView(fontSettingView);
        views.add(fontSettingView);
    }

    /**
     * Asks the user to confirm a factory reset in a dialog with a confirm pane and a result pane.
     * Both buttons share one click listener that switches on the view id.
     */
    private void showResetDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_reset);
        final View yesButton = dialog.findViewById(R.id.btn_yes);
        final View noButton = dialog.findViewById(R.id.btn_no);
        final View content = dialog.findViewById(R.id.fl_content);
        final View result = dialog.findViewById(R.id.fl_result);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_no:
                        dialog.dismiss();
                        break;
                    // Wipes the local database, shows the result pane, and closes the dialog 2
                    // seconds later, which moves to login.
                    case R.id.btn_yes:
                        DatabaseManager.resetDatabase();
                        content.setVisibility(GONE);
                        result.setVisibility(VISIBLE);
                        // Posted on this view, so the close runs on the main thread after 2000 ms.
                        QHDMenuView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 2000);

                        break;
                }
            }
        };
        noButton.setOnClickListener(listener);
        yesButton.setOnClickListener(listener);
        // Dismissing the dialog after a reset has run leads to login, once, whether the user or
        // the delayed close dismisses it. The result pane being visible is the marker that the
        // reset happened. A plain "no" dismissal does nothing further.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (result.getVisibility() == VISIBLE) {
                    goToLogin();
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the update pane at once and fills in the version details when ApiClient answers; if
     * the call fails, the error is logged and the pane stays without them.
     */
    private void showSoftwareUpdate() {
        final SoftwareUpdateView updateView = new SoftwareUpdateView(getContext());
        subscription = ApiClient.getVersionInfo().subscribe(new Consumer<VersionInfo>() {
            @Override
            public void accept(VersionInfo versionInfo) {
                updateView.setVersionInfo(versionInfo);
            }
        }, errorHandler);
        updateView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateView.getBtn().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Left and up both return focus to the last tracked column. The event is consumed
                // for both its down and up actions, but only the down action moves focus.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        views.get(views.size() - 1).resumeFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        addView(updateView);
    }

    private void showDecodeSetting() {
        // The decode pane is tracked, so dispatchKeyEvent can find it as the focused child when
        // down is pressed.
        DecodeSettingView decodeSettingView = new DecodeSettingView(getContext());
        addView(decodeSettingView);
        views.add(decodeSettingView);
    }

    /**
     * Builds the main menu column. The order of the list fixes the listener indices: 0 live
     * channels, 1 series, 2 films, 3 regular channels, 4 favorite, 5 settings.
     */
    private void buildMainMenu() {
        List<Menu> menus = new ArrayList<>();

        menus.add(buildMenu(R.string.live_channels, R.drawable.ic_all_channels_n, R.drawable.ic_all_channels_s, R.drawable.ic_all_channels_f));
        menus.add(buildMenu(R.string.vod_series, R.drawable.ic_series_n, R.drawable.ic_series_s, R.drawable.ic_series_f));
        menus.add(buildMenu(R.string.vod_films, R.drawable.ic_film_n, R.drawable.ic_film_s, R.drawable.ic_film_f));
        menus.add(buildMenu(R.string.regular_channels, R.drawable.ic_regular_channels_n, R.drawable.ic_regular_channels_s, R.drawable.ic_regular_channels_f));
        menus.add(buildMenu(R.string.favorite, R.drawable.ic_favorite_n, R.drawable.ic_favorite_s, R.drawable.ic_favorite_f));
        menus.add(buildMenu(R.string.menu_settings, R.drawable.ic_settings_n, R.drawable.ic_settings_s, R.drawable.ic_settings_f));
        MenuViewNew menuView = new MenuViewNew(getContext());
        menuView.menuView.setMenus(menus, false);
        menuView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.menu_width), ViewGroup.LayoutParams.WRAP_CONTENT));
        addItemView(menuView);
        menuView.menuView.setMenuListener(new MenuView.MenuListener() {

            @Override
            public void onSelectionChanged(int index) {
                // Each selection clears all columns to the right of the main menu and disposes the
                // running load before opening its own column.
                trimViews(0);
                switch (index) {
                    case 0:
                        refreshPackages(-1);
                        break;
                    case 1:
                        getSeriesPackage();
                        break;
                    case 2:
                        getFilmPackage();
                        break;
                    case 3:
                        showRegularChannels();
                        break;
                    case 4:
                        showFavorites();
                        break;
                    case 5:
                        buildSettingsMenu();
                        break;
                }
            }

            @Override
            public void onItemClicked(int index) {

            }
        });

        // Search field events also clear every column to the right of the main menu, so the
        // results replace whatever was open.
        menuView.setOnSearchListener(new MenuViewNew.SearchListener() {
            @Override
            public void onSearchFocused() {
                trimViews(0);
            }

            @Override
            public void onSearchChanged(String text) {
                trimViews(0);
                // Text of length 0 or 1 only clears the columns; a two-character query such as
                // "ab" is the shortest that starts searchChannels.
                if (!TextUtils.isEmpty(text) && text.length() > 1) {
                    searchChannels(text);
                }
            }
        });
    }

    /**
     * Loads film packages of type "1" on an io thread, converts each with
     * PackageUtil.filmToPackage, sorts them by ascending id and shows them as a column.
     */
    private void getFilmPackage() {
        subscription = Observable.just("1")
                .flatMap(new Function<String, Observable<List<Package>>>() {
                    @Override
                    public Observable<List<Package>> apply(String s) throws Exception {
                        List<PackageFilm> packageFilms = DatabaseManager.getPackageFilmsByType(s);
                        List<Package> packageList = new ArrayList<>();
                        for (int i = 0; i < packageFilms.size(); i++) {
                            packageList.add(PackageUtil.filmToPackage(packageFilms.get(i)));
                        }
                        Collections.sort(packageList, new Comparator<Package>() {
                            @Override
                            public int compare(Package o1, Package o2) {
                                if (o1.id > o2.id) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        });
                        return Observable.<List<Package>>just(packageList);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Package>>() {
                    @Override
                    public void accept(List<Package> packageList) throws Exception {
                        showFilmPackages(packageList);
                    }
                }, errorHandler);
    }

    /**
     * Film package column. Selecting or clicking a package of type "1" trims the columns to the
     * right of this one and opens its VOD list; other types only trim.
     */
    private void showFilmPackages(List<Package> packageList) {
        final PackageListView packageListView = new PackageListView(getContext());
        packageListView.setPackage(packageList);
        addItemView(packageListView);
        packageListView.setOnAction(new PackageListView.PackageSelectListener() {
            @Override
            public void onPackageSelected(int index) {
                trimViews(views.indexOf(packageListView));
                Package packageItem = packageList.get(index);
                if ("1".equals(packageItem.type)) {
                    loadVodChannels(packageItem.id);
                }
            }

            @Override
            public void onPackageClick(int index) {
                trimViews(views.indexOf(packageListView));
                Package packageItem = packageList.get(index);
                if ("1".equals(packageItem.type)) {
                    loadVodChannels(packageItem.id);
                }
            }

            @Override
            public void onPackageLongClick(int position) {

            }
        });

    }

    /**
     * Series package column. A package of type "2" opens its child packages through showPackages;
     * other types only trim the columns to the right.
     */
    private void showSeriesPackages(final List<Package> packageList) {
        final PackageListView packageListView = new PackageListView(getContext());
        packageListView.setPackage(packageList);
        addItemView(packageListView);
        packageListView.setOnAction(new PackageListView.PackageSelectListener() {
            @Override
            public void onPackageSelected(int index) {
                trimViews(views.indexOf(packageListView));
                Package packageItem = packageList.get(index);
                if ("2".equals(packageItem.type)) {
                    showPackages(packageItem.id);
                }
            }

            @Override
            public void onPackageClick(int index) {
                trimViews(views.indexOf(packageListView));
                Package packageItem = packageList.get(index);
                if ("2".equals(packageItem.type)) {
                    showPackages(packageItem.id);
                }
            }

            @Override
            public void onPackageLongClick(int position) {

            }
        });
    }

    /**
     * Favorite and lock dialog for a container. Setting favorite or lock applies to the container
     * at once and refreshes the target column. Clearing the lock first asks for the password in a
     * second dialog and changes nothing unless that succeeds.
     */
    private void showFavoriteLockDialog(final ChannelContainer container, final FocusableView target) {
        final FavoriteLockDialog favoriteLockDialog = new FavoriteLockDialog(getContext(), container.isFavorite(), container.isLock());
        favoriteLockDialog.show();
        favoriteLockDialog.setListener(new FavoriteLockDialog.FavoriteLockListener() {
            @Override
            public void onFavoriteChanged(boolean favorite) {
                container.setIsFavorite(favorite);
                target.updateView();
            }

            @Override
            public void onLockChanged(boolean lock) {
                if (lock) {
                    container.setIsLock(true);
                    target.updateView();
                } else {
                    final Dialog passwordDialog = new Dialog(getContext(), R.style.DialogTheme);
                    final LockPasswordView lockPasswordView = new LockPasswordView(getContext());
                    passwordDialog.setContentView(lockPasswordView);
                    passwordDialog.show();
                    lockPasswordView.setAction(new LockPasswordView.OnPasswordSuccessListener() {
                        @Override
                        public void onSuccess() {
                            Logger.debug("on enter");
                            passwordDialog.dismiss();
                            container.setIsLock(false);
                            target.updateView();
                        }
                    });
                }
            }
        });
    }

    /**
     * Channel column for one package. When the last played channel's name is in the list, it is
     * preselected and focused before the column is added.
     */
    private void showChannelView(List<Channel> channelList) {
        final ChannelListView channelListView = new ChannelListView(getContext());
        channelListView.setChannel(channelList);
        int index = findLastChannelIndex(channelList);
        // The range check guards against the -1 that findLastChannelIndex returns when there is no
        // match.
        if (index > -1 && index < channelList.size()) {
            channelListView.setPosition(index);
            channelListView.getFocus();
        }

        addItemView(channelListView);
        channelListView.setOnAction(new ChannelListView.ChannelSelectListener() {
            @Override
            public void onChannelClick(int position) {
                // This column's list becomes the stepping list for previous, next and numbered
                // selection.
                Channel channel = channelList.get(position);
                selectChannel(channel, channelList);
            }

            // Same favorite and lock flow as showFavoriteLockDialog, but each change is written to
            // the channel and saved with DatabaseManager.updateChannel.
            @Override
            public void onChannelLongClick(int position) {
                setVisibility(GONE);
                final Channel channel = channelList.get(position);
                final FavoriteLockDialog favoriteLockDialog = new FavoriteLockDialog(getContext(), channel.isFavorite, channel.isLock);
                favoriteLockDialog.show();
                favoriteLockDialog.setListener(new FavoriteLockDialog.FavoriteLockListener() {
                    @Override
                    public void onFavoriteChanged(boolean favorite) {
                        channel.isFavorite = favorite;
                        DatabaseManager.updateChannel(channel);
                        channelListView.updateView();
                    }

                    @Override
                    public void onLockChanged(boolean lock) {
                        if (lock) {
                            channel.isLock = true;
                            DatabaseManager.updateChannel(channel);
                            channelListView.updateView();
                        } else {
                            final Dialog passwordDialog = new Dialog(getContext(), R.style.DialogTheme);
                            final LockPasswordView lockPasswordView = new LockPasswordView(getContext());
                            passwordDialog.setContentView(lockPasswordView);
                            passwordDialog.show();
                            lockPasswordView.setAction(new LockPasswordView.OnPasswordSuccessListener() {
                                @Override
                                public void onSuccess() {
                                    Logger.debug("on enter");
                                    passwordDialog.dismiss();
                                    channel.isLock = false;
                                    DatabaseManager.updateChannel(channel);
                                    channelListView.updateView();
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    private void refreshPackages(long parentId) {
        // Rebuilds the top-level type "1" package list through loadPackages.
        loadPackages();
    }

    private void showRegularChannels() {
        // Shows DatabaseManager.getTopOpenedChannels as a channel column; a click plays the
        // channel with this list as the stepping list.
        List<Channel> channels = DatabaseManager.getTopOpenedChannels();
        showChannelList(channels);
    }

    private void showFavorites() {
        // Favorite containers can hold channels, VOD entries or packages; showContainerView
        // dispatches on which one is set.
        List<ChannelContainer> containers = DatabaseManager.getFavoriteContainers();
        showContainerView(containers);
    }

    /**
     * Channel column that does not restore the last position; a long click does nothing here.
     */
    private void showChannelList(final List<Channel> list) {
        final ChannelView channelView = new ChannelView(getContext());
        channelView.setChannels(list);
        addItemView(channelView);
        channelView.setOnAction(new ChannelView.ChannelActionListener() {
            @Override
            public void onItemClick(int position) {
                Channel channel = list.get(position);
                selectChannel(channel, list);
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });
    }


    /**
     * Top-level package column for live channels. When the last played channel belongs to a listed
     * package, that package is preselected and its channels are requested at once. The result is
     * delivered through the main-thread scheduler, so the channel column is added after this
     * package column.
     */
    private void showPackageList(final List<Package> packages) {
        final PackageListView packageListView = new PackageListView(getContext());
        packageListView.setPackage(packages);
        int index = findLastPackageIndex(packages);
        if (index > -1 && index < packages.size()) {
            packageListView.setPosition(index);
            packageListView.getFocus();
            Package packageItem = packages.get(index);
            loadChannelsByPackage(packageItem.getId());
        }
        addItemView(packageListView);
        packageListView.setOnAction(new PackageListView.PackageSelectListener() {
            @Override
            public void onPackageSelected(int index) {
                trimViews(views.indexOf(packageListView));
                Package packageItem = packages.get(index);
                // Type "2" rebuilds the top-level list and type "1" opens the package's channels;
                // other types only trim.
                if ("2".equals(packageItem.type)) {
                    refreshPackages(packageItem.id);
                } else if ("1".equals(packageItem.type)) {
                    loadChannelsByPackage(packageItem.id);
                }
            }

            @Override
            public void onPackageClick(int index) {
                trimViews(views.indexOf(packageListView));
                Package packageItem = packages.get(index);
                if ("2".equals(packageItem.type)) {
                    refreshPackages(packageItem.id);
                } else if ("1".equals(packageItem.type)) {
                    loadChannelsByPackage(packageItem.id);
                }
            }

            @Override
            public void onPackageLongClick(int index) {

            }
        });
    }


    /**
     * Package column for a series parent. Selection does nothing, a click opens the package
     * content, and a long click hides the menu and opens the favorite and lock dialog. A click
     * does not trim, since the content opens in a dialog rather than in a column.
     */
    private void showPackageGrid(final List<Package> packageList) {
        final PackageListView packageListView = new PackageListView(getContext());
        packageListView.setPackage(packageList);
        addItemView(packageListView);
        packageListView.setOnAction(new PackageListView.PackageSelectListener() {
            @Override
            public void onPackageSelected(int index) {
            }

            @Override
            public void onPackageClick(int index) {
                Package packageItem = packageList.get(index);
                loadPackageContent(packageItem);
            }

            @Override
            public void onPackageLongClick(int position) {
                final Package packageItem = packageList.get(position);
                setVisibility(GONE);
                showFavoriteLockDialog(new ChannelContainer(packageItem), packageListView);
            }
        });
    }

    /**
     * Collects VOD lists for a package and shows them in the series dialog. For type "2", the VOD
     * list of each child series package is read, reversed if not empty and added as one group, and
     * the dialog opens on completion even with no groups. For type "1", the package's own list
     * becomes the only group. Any other type, or a null type, does nothing.
     */
    private void loadPackageContent(final Package packageItem) {
        final List<List<VodChannel>> groups = new ArrayList<>();
        Long parentId = packageItem.getId();
        if (packageItem.getType() != null && packageItem.getType().equals("2")) {
            subscription = Observable.just(parentId).flatMap(new Function<Long, Observable<PackageSeries>>() {
                @Override
                public Observable<PackageSeries> apply(Long aLong) throws Exception {
                    return Observable.fromIterable(DatabaseManager.getPackageSeriesByParent(aLong.longValue()));
                }
            }).flatMap(new Function<PackageSeries, Observable<String>>() {
                @Override
                public Observable<String> apply(PackageSeries packageSeries) throws Exception {
                    List<VodChannel> vodChannels = DatabaseManager.getVodChannelsByPack(packageSeries.getId().longValue());
                    if (vodChannels != null && vodChannels.size() > 0) {
                        // Each list is reversed before grouping, so a list read as A, B, C goes
                        // into the group as C, B, A.
                        Collections.reverse(vodChannels);
                        groups.add(vodChannels);
                    }
                    // The emitted string only signals progress; the real work is the side effect
                    // on groups.
                    return Observable.just("a");
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            showVodSeries(groups, packageItem);
                        }
                    })
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                        }
                    }, errorHandler);
        } else if (packageItem.getType() != null && packageItem.getType().equals("1")) {
            Observable.just(parentId).flatMap(new Function<Long, Observable<String>>() {
                @Override
                public Observable<String> apply(Long aLong) throws Exception {
                    List<VodChannel> vodChannels = DatabaseManager.getVodChannelsByPack(aLong.longValue());
                    if (vodChannels != null && vodChannels.size() > 0) {
                        groups.add(vodChannels);
                    }
                    return Observable.just("b");
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    showVodSeries(groups, packageItem);
                }
            }, errorHandler);
        }
    }

    /**
     * Last stage of the search chain. Each series under the same root filter as getSeriesPackage
     * is searched with searchPackageSeries, and the matches are appended to containers as
     * packages. On completion, the whole container list, including the channel and film matches
     * from the earlier stages, is shown as one column.
     */
    private void loadSeries(final List<ChannelContainer> containers, final String query) {
        subscription = Observable.just("101")
                .flatMap(new Function<String, Observable<List<PackageSeries>>>() {
                    @Override
                    public Observable<List<PackageSeries>> apply(String s) throws Exception {
                        return Observable.<List<PackageSeries>>just(DatabaseManager.getPackageSeriesByParents(s, "103", "104", "105"));
                    }
                })
                .flatMap(new Function<List<PackageSeries>, Observable<List<PackageSeries>>>() {
                    @Override
                    public Observable<List<PackageSeries>> apply(List<PackageSeries> list) throws Exception {
                        List<PackageSeries> packageSeriesList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            PackageSeries series = list.get(i);
                            long id = series.getId();
                            if (id == 105 || id == 104 || id == 103) {

                            } else {
                                packageSeriesList.add(series);
                            }
                        }
                        return Observable.<List<PackageSeries>>just(packageSeriesList);
                    }
                })
                .flatMap(new Function<List<PackageSeries>, Observable<PackageSeries>>() {
                    @Override
                    public Observable<PackageSeries> apply(List<PackageSeries> packageSeries) throws Exception {
                        return Observable.fromIterable(packageSeries);
                    }
                })
                .flatMap(new Function<PackageSeries, Observable<List<PackageSeries>>>() {
                    @Override
                    public Observable<List<PackageSeries>> apply(PackageSeries packageSeries) throws Exception {
                        return Observable.<List<PackageSeries>>just(DatabaseManager.searchPackageSeries(packageSeries.getId().longValue(), query));
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.info("search data get over");
                        showContainers(containers);
                    }
                })
                .subscribe(new Consumer<List<PackageSeries>>() {
                    @Override
                    public void accept(List<PackageSeries> list) throws Exception {
                        containers.addAll(ChannelContainer.convertPackage(PackageUtil.seriesListToPackages(list)));
                    }
                });
    }

    private void showContainers(List<ChannelContainer> list) {
        // Entry point the search chain calls; it shows the list as a container column.
        showContainerView(list);
    }

    /**
     * Mixed column of channels, VOD entries and packages. A click checks them in this order: a
     * channel plays with no stepping list, a VOD opens its info dialog, a locked package asks for
     * the password before its content loads, and an unlocked package loads at once.
     */
    private void showContainerView(final List<ChannelContainer> containers) {
        final ChannelView channelView = new ChannelView(getContext());
        channelView.setData(containers);
        addItemView(channelView);
        channelView.setOnAction(new ChannelView.ChannelActionListener() {
            @Override
            public void onItemClick(int position) {
                Channel channel = containers.get(position).getChannel();
                VodChannel vodChannel = containers.get(position).getVodChannel();
                final Package packageItem = containers.get(position).getPack();
                if (channel != null) {
                    selectChannel(channel, null);
                } else if (vodChannel != null) {
                    showVodInfo(vodChannel);
                } else if (packageItem.isLock) {
                    final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
                    final LockPasswordView lockPasswordView = new LockPasswordView(getContext());
                    dialog.setContentView(lockPasswordView);
                    dialog.show();
                    lockPasswordView.setAction(new LockPasswordView.OnPasswordSuccessListener() {
                        @Override
                        public void onSuccess() {
                            Logger.debug("on enter");
                            dialog.dismiss();
                            loadPackageContent(packageItem);
                        }
                    });
                } else {
                    loadPackageContent(packageItem);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                setVisibility(GONE);
                showFavoriteLockDialog(containers.get(position), channelView);
            }
        });
    }

    /**
     * Plays a channel and asks for the password first when it is locked. Only on success are
     * channels and currentChannel replaced, so a password that is never entered leaves the
     * previous stepping state. The menu is hidden before the dialog opens.
     */
    private void selectChannel(final Channel channel, final List<Channel> channelList) {
        if (channel.isLock) {
            setVisibility(GONE);
            final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
            final LockPasswordView lockPasswordView = new LockPasswordView(getContext());
            dialog.setContentView(lockPasswordView);
            dialog.show();
            lockPasswordView.setAction(new LockPasswordView.OnPasswordSuccessListener() {
                @Override
                public void onSuccess() {
                    Logger.debug("on enter");
                    dialog.dismiss();
                    channels = channelList;
                    currentChannel = channel;
                    playChannel(channel);
                }
            });
        } else {
            channels = channelList;
            currentChannel = channel;
            playChannel(channel);
        }
    }

    /**
     * Records the play and hands the channel to the listener. openTimes goes up by one, lastTime
     * is set to now, the channel is saved, and its name is stored as "last_channel", which
     * findLastChannelIndex and findLastPackageIndex read when columns are rebuilt.
     */
    private void playChannel(Channel channel) {
        if (action != null) {
            channel.openTimes++;
            channel.lastTime = System.currentTimeMillis();
            DatabaseManager.updateChannel(channel);
            PrefsUtil.putString2("last_channel", channel.name);
            setVisibility(GONE);
            action.onChannelSelected(channel);
        }
    }

    /**
     * Reads the package's VOD list on an io thread and adds it as a VOD column.
     */
    private void loadVodChannels(final Long parentId) {
        subscription = Observable.just(parentId)
                .flatMap(new Function<Long, Observable<List<VodChannel>>>() {
                    @Override
                    public Observable<List<VodChannel>> apply(Long aLong) throws Exception {
                        return Observable.<List<VodChannel>>just(DatabaseManager.getVodChannelsByPack(parentId.longValue()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VodChannel>>() {
                    @Override
                    public void accept(List<VodChannel> list) throws Exception {
                        showVodChannels(list);
                    }
                }, errorHandler);
    }

    /**
     * VOD column. A click indexes vodChannels and a long click indexes containers, both by the
     * same position.
     */
    private void showVodChannels(final List<VodChannel> vodChannels) {
        final ChannelView channelLayout = new ChannelView(getContext());
        final List<ChannelContainer> containers = ChannelContainer.convertVodChannel(vodChannels);
        channelLayout.setData(containers);
        addItemView(channelLayout);
        channelLayout.setOnAction(new ChannelView.ChannelActionListener() {
            @Override
            public void onItemClick(int position) {
                VodChannel channel = vodChannels.get(position);
                showVodInfo(channel);
            }

            @Override
            public void onItemLongClick(int position) {
                setVisibility(GONE);
                final ChannelContainer container = containers.get(position);
                showFavoriteLockDialog(container, channelLayout);
            }
        });
    }

    /**
     * Shows the grouped VOD lists in a dialog. Choosing an entry hides the menu if it is still
     * visible, closes the dialog and goes through the lock check in playVod.
     */
    private void showVodSeries(List<List<VodChannel>> list, final Package packageItem) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        final VodSeriesNewView vodSeriesView = new VodSeriesNewView(getContext());
        vodSeriesView.bindVodSeries(list, packageItem);
        dialog.setContentView(vodSeriesView);
        vodSeriesView.setAction(new VodSeriesNewView.OnChannelClickListener() {
            @Override
            public void onChannelClick(VodChannel channel) {
                if (getVisibility() == VISIBLE) {
                    setVisibility(GONE);
                }
                dialog.dismiss();
                playVod(channel);
            }
        });
        dialog.show();
    }

    /**
     * A locked VOD entry needs the password; on success, or at once when it is unlocked,
     * playVodDirect plays it.
     */
    private void playVod(VodChannel channel) {
        if (channel.isLock) {
            setVisibility(GONE);
            final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
            final LockPasswordView lockPasswordView = new LockPasswordView(getContext());
            dialog.setContentView(lockPasswordView);
            dialog.show();
            lockPasswordView.setAction(new LockPasswordView.OnPasswordSuccessListener() {
                @Override
                public void onSuccess() {
                    Logger.debug("on enter");
                    dialog.dismiss();
                    playVodDirect(channel);
                }
            });
        } else {
            playVodDirect(channel);
        }
    }

    /**
     * Steps back one channel in the stepping list, wrapping from the first to the last; with
     * channels A, B, C and current A, channel C plays. Nothing happens if either field is null or
     * indexOf does not find currentChannel.
     */
    public void selectPreviousChannel() {
        if (channels != null && currentChannel != null) {
            int index = channels.indexOf(currentChannel);
            if (index != -1) {
                Channel channel;
                if (index > 0) {
                    channel = channels.get(index - 1);
                } else {
                    channel = channels.get(channels.size() - 1);
                }

                selectChannel(channel, channels);
            }
        }

    }

    /**
     * Loads packages of type "1" on an io thread and shows them as the package column, with the
     * last played package restored.
     */
    private void loadPackages() {
        subscription = Observable.just("1")
                .flatMap(new Function<String, Observable<List<Package>>>() {
                    @Override
                    public Observable<List<Package>> apply(String s) throws Exception {
                        return Observable.<List<Package>>just(DatabaseManager.getPackagesByType(s));
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Package>>() {
                    @Override
                    public void accept(List<Package> packages) throws Exception {
                        showPackageList(packages);
                    }
                }, errorHandler);
    }

    /**
     * Sets the stepping state directly without playing; previous, next and playChannelAt then step
     * through the given list.
     */
    public void setCurrentChannel(Channel channel, List<Channel> channels) {
        this.currentChannel = channel;
        this.channels = channels;
    }

    /**
     * Reads the child series of a package, converts them to packages and shows them as a package
     * grid column.
     */
    private void showPackages(Long parentId) {
        subscription = Observable.just(parentId)
                .flatMap(new Function<Long, Observable<List<Package>>>() {
                    @Override
                    public Observable<List<Package>> apply(Long aLong) throws Exception {
                        return Observable.<List<Package>>just(PackageUtil.seriesListToPackages(DatabaseManager.getPackageSeriesByPack(aLong.longValue())));
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Package>>() {
                    @Override
                    public void accept(List<Package> packages) throws Exception {
                        showPackageGrid(packages);
                    }
                }, errorHandler);
    }


    /**
     * First stage of the search. Channels matching the query are converted and collected, and on
     * completion loadFilms continues with the same container list. This chain has no scheduler
     * calls, so it runs on the calling thread.
     */
    private void searchChannels(final String query) {
        final List<ChannelContainer> containers = new ArrayList<>();
        subscription = Observable.just(query).flatMap(new Function<String, Observable<List<Channel>>>() {
            @Override
            public Observable<List<Channel>> apply(String s) throws Exception {
                return Observable.<List<Channel>>just(DatabaseManager.searchChannels(s));
            }
        })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        loadFilms(query, containers);
                    }
                })
                .subscribe(new Consumer<List<Channel>>() {
                    @Override
                    public void accept(List<Channel> list) throws Exception {
                        containers.addAll(ChannelContainer.convertChannel(list));
                    }
                }, errorHandler);
    }

    /**
     * Second stage of the search. Each film package of type "1" is searched for VOD entries
     * matching the query, the matches are appended, and on completion loadSeries runs. Each stage
     * reassigns subscription, so a later trimViews disposes whichever stage is current.
     */
    private void loadFilms(final String query, final List<ChannelContainer> containers) {
        subscription = Observable.just("1").flatMap(new Function<String, Observable<List<PackageFilm>>>() {
            @Override
            public Observable<List<PackageFilm>> apply(String s) throws Exception {
                return Observable.<List<PackageFilm>>just(DatabaseManager.getPackageFilmsByType(s));
            }
        })
                .flatMap(new Function<List<PackageFilm>, Observable<PackageFilm>>() {
                    @Override
                    public Observable<PackageFilm> apply(List<PackageFilm> packageFilms) throws Exception {
                        return Observable.fromIterable(packageFilms);
                    }
                })
                .flatMap(new Function<PackageFilm, Observable<List<VodChannel>>>() {
                    @Override
                    public Observable<List<VodChannel>> apply(PackageFilm packageFilm) throws Exception {
                        return Observable.<List<VodChannel>>just(DatabaseManager.searchVodChannels(packageFilm.getId().longValue(), query));
                    }
                }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                loadSeries(containers, query);
            }
        }).subscribe(new Consumer<List<VodChannel>>() {
            @Override
            public void accept(List<VodChannel> list) throws Exception {
                containers.addAll(ChannelContainer.convertVodChannel(list));
            }
        }, errorHandler);


    }

    /**
     * Reads the package's channels on an io thread and shows them as a channel column with the
     * last played channel restored.
     */
    private void loadChannelsByPackage(Long parentId) {
        subscription = Observable.just(parentId)
                .flatMap(new Function<Long, Observable<List<Channel>>>() {
                    @Override
                    public Observable<List<Channel>> apply(Long aLong) throws Exception {
                        return Observable.<List<Channel>>just(DatabaseManager.getChannelsByPackId(aLong.longValue()));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Channel>>() {
                    @Override
                    public void accept(List<Channel> channels) throws Exception {
                        showChannelView(channels);
                    }
                }, errorHandler);
    }

    /**
     * Plays by a 1-based number in the stepping list: pos 1 is the first channel, and with 10
     * channels pos 3 plays index 2. Zero, negative numbers and numbers above the size are ignored.
     */
    public void playChannelAt(int pos) {
        if (channels != null) {
            if (pos > 0 && pos <= channels.size()) {
                Channel channel = channels.get(pos - 1);
                selectChannel(channel, channels);
            }
        }
    }

    /**
     * Hands a VOD to the listener and stores its name as "last_channel". The stepping list and
     * current channel are cleared, so previous, next and numbered selection do nothing until a
     * channel is selected again.
     */
    private void playVodDirect(VodChannel vodChannel) {
        if (action != null) {
            PrefsUtil.putString2("last_channel", vodChannel.name);
            currentChannel = null;
            channels = null;
            action.onVodSelected(vodChannel);
        }
    }

    /**
     * Shows VOD details in a dialog sized to 68% of the screen width and 63.3% of its height; on a
     * 1920 by 1080 screen that is 1305 by 683 pixels after the int cast truncates.
     */
    private void showVodInfo(final VodChannel channel) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        final VodInfoView vodInfoView = new VodInfoView(getContext());
        vodInfoView.setData(channel);
        dialog.setContentView(vodInfoView);
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setLayout((int) (ScreenUtil.getScreenWidth() * 0.68), (int) (ScreenUtil.getScreenHeight() * 0.633));
        }

        // Center or Enter plays the VOD from the dialog; other keys keep the default dialog
        // handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                int code = event.getKeyCode();
                if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {
                    if (getVisibility() == VISIBLE) {
                        setVisibility(GONE);
                    }
                    playVod(channel);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        vodInfoView.setAction(new VodInfoView.ActionListener() {
            @Override
            public void onAction() {
                if (getVisibility() == VISIBLE) {
                    setVisibility(GONE);
                }
                playVod(channel);
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Returns the index of the channel whose name equals the stored "last_channel" value, or -1
     * when nothing is stored or no name matches; with duplicate names, the first match wins.
     */
    private int findLastChannelIndex(List<Channel> channels) {
        String fullName = PrefsUtil.getString2("last_channel");
        if (!TextUtils.isEmpty(fullName)) {
            for (int i = 0; i < channels.size(); i++) {
                if (fullName.equals(channels.get(i).name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Opens the login screen and, when the context is an Activity, finishes it.
     */
    private void goToLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        getContext().startActivity(intent);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Back and the five D-pad keys count as navigation; any other key returns false and does not
     * reschedule the hide.
     */
    private boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Steps forward in the stepping list, wrapping from the last channel to the first; with A, B,
     * C and current C, channel A plays.
     */
    public void selectNextChannel() {
        if (channels != null && currentChannel != null) {
            int index = channels.indexOf(currentChannel);
            if (index != -1) {
                Channel channel;
                if (index < channels.size() - 1) {
                    channel = channels.get(index + 1);
                } else {
                    channel = channels.get(0);
                }

                selectChannel(channel, channels);
            }
        }

    }

    /**
     * Shows the menu and starts the hide timer. When columns are open and the main menu is on live
     * channels, the package column is rebuilt so it restores the last played channel's package.
     * Focus then goes to the rightmost tracked column.
     */
    public void show() {
        setVisibility(VISIBLE);
        scheduleHide();
        if (views.size() > 1) {
            FocusableView focusableView = views.get(0);
            if (focusableView instanceof MenuViewNew && ((MenuViewNew) focusableView).getSelection() == 0) {
                trimViews(0);
                refreshPackages(-1);
            }
        }
        views.get(views.size() - 1).getFocus();
    }

    /**
     * Keeps columns 0 through position and removes every child after it, tracked or not. It then
     * disposes the latest load, so that load's result cannot add a column to the trimmed row. With
     * children main, packages and channels and position 0, removeViews(1, 2) leaves only the main
     * menu.
     */
    private void trimViews(int position) {
        removeViews(position + 1, getChildCount() - position - 1);
        // A copy of the prefix, so the removed columns are let go and later addItemView calls
        // append to a plain list; the list and the children stay the same length.
        views = new ArrayList<>(views.subList(0, position + 1));
        if (subscription != null) {
            subscription.dispose();
        }
    }

    public void hide() {
        // Cancels any pending hide before hiding at once.
        hideRunner.cancel();
        setVisibility(GONE);
    }

    /**
     * Builds a menu entry with the string resource as its label and the icons in the order given.
     */
    public Menu buildMenu(int resId, int... icons) {
        return new Menu(getResources().getString(resId), icons);
    }

    /**
     * Handles D-pad moves between columns before the children see them. In left-to-right layouts,
     * left hides the focused column's indicator, focuses the previous column and trims the focused
     * column and everything after it, while right focuses the next tracked column. Right-to-left
     * layouts swap the two. Back hides the menu, and down is swallowed while the decode pane's
     * soft decode option has focus.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        handleKeyEvent(event);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (RtlUtil.isLtr(getContext())) {
                    View view = getFocusedChild();

                    if (view != null && view instanceof FocusableView) {
                        FocusableView focusableView = (FocusableView) view;
                        focusableView.hideIndicator();
                        int position = views.indexOf(focusableView);
                        if (position > 0) {
                            views.get(position - 1).resumeFocus();
                            trimViews(position);
                        }
                        // The event is consumed even on the main menu at position 0, so left never
                        // moves focus out of the row.
                        return true;
                    }
                } else {
                    View view = getFocusedChild();
                    if (view != null && view instanceof FocusableView) {
                        FocusableView focusableView = (FocusableView) view;
                        int index = views.indexOf(focusableView);
                        // At the last column, the key is not consumed and falls through to default
                        // handling.
                        if (index >= 0 && index < views.size() - 1) {
                            views.get(index + 1).getFocus();
                            return true;
                        }
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

                if (RtlUtil.isLtr(getContext())) {
                    View view = getFocusedChild();
                    if (view != null && view instanceof FocusableView) {
                        FocusableView focusableView = (FocusableView) view;
                        int index = views.indexOf(focusableView);
                        if (index >= 0 && index < views.size() - 1) {
                            views.get(index + 1).getFocus();
                            return true;
                        }
                    }
                } else {
                    View view = getFocusedChild();
                    if (view != null && view instanceof FocusableView) {
                        FocusableView focusableView = (FocusableView) view;
                        focusableView.hideIndicator();
                        int position = views.indexOf(focusableView);
                        if (position > 0) {
                            views.get(position - 1).resumeFocus();
                            trimViews(position);
                        }
                        return true;
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back hides the menu at once and the event does not reach any column.
                setVisibility(View.GONE);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                View view = getFocusedChild();
                if (view instanceof DecodeSettingView) {
                    DecodeSettingView decodeSettingView = (DecodeSettingView) view;
                    if (decodeSettingView.softDecode.isFocused()) {
                        return true;
                    }
                }
            }
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposes the latest load, so its callback cannot add views to a detached menu.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any touch in the row schedules the hide again, then touch handling goes on as normal.
        scheduleHide();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Listener for plays; until it is set, playChannel and playVodDirect return without doing
     * anything.
     */
    public void setOnAction(OnActionListener action) {
        this.action = action;
    }

    /**
     * Callback to the host: it receives a live channel after playChannel has saved it, or a VOD
     * after its lock check.
     */
    public interface OnActionListener {
        void onChannelSelected(Channel channel);

        void onVodSelected(VodChannel channel);
    }
}
