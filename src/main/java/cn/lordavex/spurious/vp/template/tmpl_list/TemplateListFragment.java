/*
 * Shows the template list screen: a pull-to-refresh list topped by a banner header. Lifecycle
 * hooks from BaseDataFragment hand their work to the injected presenter. initPresenter binds it,
 * loadData and onReloadData ask it for a full fetch, and a pull-down triggers its refresh. The
 * presenter calls back into setAdapter, setBannerData or showSingleImageBanner, and it reads
 * ptrListView directly to end a refresh. The header holds two banner views, a scrolling carousel
 * and a single image, and each banner method shows one of them and hides the other.
 */
package cn.lordavex.spurious.vp.template.tmpl_list;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.framework.fragment.BaseDataFragment;
import cn.lordavex.spurious.model.template.TemplateBannerItem;
import cn.lordavex.spurious.support.helper.CommonHelper;
import cn.lordavex.spurious.support.utils.ScreenUtils;
import cn.lordavex.spurious.support.widget.SimpleImageBanner;

import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import roboguice.inject.InjectView;

public class TemplateListFragment extends BaseDataFragment implements View.OnClickListener {
    static final String TAG = "TemplateListFragment";

    @InjectView(R.id.pull_refresh_list)
    PullToRefreshListView ptrListView;
    @Inject
    TemplateListPresenter presenter;

    private DisplayImageOptions options;
    /**
     * Width over height, e.g. a 1080px-wide screen gives a banner 1080 / 2.7 = 400px tall.
     */
    private final double       bannerAspectRatio = 2.7;


    /* for multi banner */
    private SimpleImageBanner simpleImageBanner;
    /* for single banner */
    private ImageView         singleImageBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_template_list);

        // These are the same image options the adapter builds: RGB_565, a placeholder on load,
        // empty URI or failure, and memory plus disk caching.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.image_default_bg).showImageOnFail(R.drawable.image_default_bg).showImageOnLoading(R.drawable.image_default_bg).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();

        // Leaves the app-name image as the only visible part of the top bar.
        getView().findViewById(R.id.title_bar_back).setVisibility(View.GONE);
        getView().findViewById(R.id.title_bar_app_name_text).setVisibility(View.GONE);
        getView().findViewById(R.id.title_bar_app_name_image).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.title_bar_center_container_image).setVisibility(View.GONE);
        getView().findViewById(R.id.title_bar_center_container).setVisibility(View.GONE);
        getView().findViewById(R.id.title_bar_right_container).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initPresenter() {
        presenter.init(this);
    }

    @Override
    protected void initView() {
        // The inherited empty view shows while the adapter has no rows.
        ptrListView.setEmptyView(listEmptyView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The presenter ends the refreshing state itself on every path.
                presenter.refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        CommonHelper.setPtrListViewRefreshingLabel(ptrListView);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.part_template_list_banner, null);
        // The cast truncates, so a fractional height rounds down.
        int height = (int) (ScreenUtils.getScreenWidth(getActivity()) / bannerAspectRatio);
        // AbsListView.LayoutParams are used because the header becomes a ListView child; other
        // params types do not suit a ListView row.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        headerView.setLayoutParams(lp);

        simpleImageBanner = (SimpleImageBanner) headerView.findViewById(R.id.simple_image_banner);
        simpleImageBanner.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                // Positions index the presenter's bannerItemList, because setBannerData passes
                // that same list as the source.
                presenter.clickBannerItem(position);
            }
        });

        singleImageBanner = (ImageView) headerView.findViewById(R.id.single_image_banner);

        // The header becomes the inner ListView's first row, above every adapter row.
        ptrListView.getRefreshableView().addHeaderView(headerView);
    }

    /**
     * The presenter calls this whenever the banner count is not exactly one, so it also runs with
     * an empty list.
     */
    void setBannerData(List<TemplateBannerItem> data) {
        // Undoes showSingleImageBanner, in case an earlier load had one banner.
        singleImageBanner.setVisibility(View.GONE);
        simpleImageBanner.setVisibility(View.VISIBLE);
        simpleImageBanner.setSource(data);
        simpleImageBanner.startScroll();
    }

    public void showSingleImageBanner(TemplateBannerItem banner) {
        simpleImageBanner.setVisibility(View.GONE);

        singleImageBanner.setVisibility(View.VISIBLE);
        // Loads asynchronously with the same placeholder and caching options as the list.
        ImageLoader.getInstance().displayImage(banner.getImageUrl(), singleImageBanner, options);

        singleImageBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the only entry in bannerItemList when this view is shown.
                presenter.clickBannerItem(0);
            }
        });
    }


    @Override
    protected void loadData() {
        // A first load and a retry from the reload view both run the same full fetch, which shows
        // the loading view.
        presenter.loadData();
    }

    @Override
    protected void onReloadData() {
        presenter.loadData();
    }

    public void setAdapter(TemplateListAdapter adapter) {
        // Called once from the presenter's init, with the adapter that wraps its own list.
        ptrListView.setAdapter(adapter);
    }
}
