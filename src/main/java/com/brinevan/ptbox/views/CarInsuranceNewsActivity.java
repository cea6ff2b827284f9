/*
 * Shows the news items for one car insurance product as a list. onCreate reads a serialized Insure
 * from the launching intent, then init sets the title and doRequest sends the current login id and
 * that Insure's id through execProcess. The answer arrives as an InsureNewsListEvent. checkEvent
 * turns errors and failed responses into warning dialogs, and updateList wraps each InsureNews in
 * an InsuranceNew and installs a fresh BaseAdapter on the list view. carInsure must be set before
 * doRequest runs, because the request reads its id.
 */
package com.brinevan.ptbox.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.base.ResponseBean;
import com.brinevan.ptbox.beans.requestBeans.InsureNewsListReqBean;
import com.brinevan.ptbox.beans.responseBeans.InsureNewsListResBean;
import com.brinevan.ptbox.common.utils.BitmapUtil;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.InsureNewsListEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.pojo.Insure;
import com.brinevan.ptbox.pojo.InsureNews;
import com.brinevan.ptbox.process.InsureNewsListProcess;
import com.brinevan.ptbox.views.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_insurance_news)
public class CarInsuranceNewsActivity extends BaseActivity
{
    @ViewInject(R.id.root)
    private View root;

    private Insure carInsure;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        checkAndRun(new Runnable()
        {
            @Override
            public void run()
            {
                // The extra is looked up under Insure's simple class name. carInsure is assigned
                // here, before init, so that doRequest can read its id.
                carInsure = (Insure) getIntent().getExtras().getSerializable(Insure.class.getSimpleName());
                init();
            }
        });
    }

    private void init()
    {
        setActionBarTitle(R.string.car_insurance_market);

        doRequest();
    }

    /**
     * Returns true only when the event exists, its errorCode is 0 and the ResponseBean it carries
     * has r set. Otherwise it shows a warning with the event's msg or the bean's e and returns
     * false. The progress dialog is dismissed first on every path.
     */
    protected boolean checkEvent(ResponseEvent event)
    {
        dismissProgressDialog();
        if (event == null || event.errorCode != 0)
        {
            showAlertDialog(AlertDialogType.Warning, event.msg);
        }
        else
        {
            ResponseBean responseBean = (ResponseBean) event.getData();
            if (responseBean.r)
            {
                return true;
            }
            else
            {
                showAlertDialog(AlertDialogType.Warning, responseBean.e);
            }
        }

        return false;
    }

    public void onEventMainThread(InsureNewsListEvent event)
    {
        // Clears the wait dialog opened by doRequest before checkEvent may show a warning in its
        // place.
        dismissAlertDialog();
        if (checkEvent(event))
        {
            InsureNewsListResBean bean = (InsureNewsListResBean) event.getData();
            updateList(bean);
        }
    }

    protected final void doRequest()
    {
        // This wait dialog stays up until onEventMainThread dismisses it.
        showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
        InsureNewsListReqBean bean = new InsureNewsListReqBean();
        bean.id = new LoginInfoDao().getCurrentLoginInfo().id;
        bean.sid = this.carInsure.id;
        execProcess(InsureNewsListProcess.class, bean);
    }

    protected final void updateList(InsureNewsListResBean bean)
    {
        // A missing response or a missing list leaves the list view unchanged, while an empty list
        // installs an adapter with no rows.
        if (bean == null || bean.d == null)
        {
            return;
        }

        // Each call builds a new list and a new adapter. The list is final so the anonymous
        // adapter can capture it.
        final List<InsuranceNew> news = new ArrayList<>();
        for (InsureNews insureNews : bean.d)
        {
            InsuranceNew insuranceNew = new InsuranceNew(insureNews.title, insureNews.content);
            // The original InsureNews is kept as the source because getView needs its type and
            // content, which InsuranceNew does not hold.
            insuranceNew.setSource(insureNews);
            news.add(insuranceNew);
        }

        ListView listView = (ListView) root.findViewById(R.id.listView);
        listView.setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return news.size();
            }

            @Override
            public Object getItem(int i)
            {
                return news.get(i);
            }

            @Override
            public long getItemId(int i)
            {
                // The row position doubles as the item id.
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup)
            {
                // A row is inflated only when the ListView offers no recycled view. Recycled rows
                // keep their old visibility, so both branches below set the image and the text
                // layout explicitly.
                if (view == null)
                {
                    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                    view = inflater.inflate(R.layout.widget_insurance_list_element, null);
                }


                InsuranceNew insuranceNew = news.get(i);
                TextView title = (TextView) view.findViewById(R.id.tv_title);
                title.setText(insuranceNew.title);

                InsureNews insureNews = insuranceNew.getSource();

                ImageView imageView = (ImageView) view.findViewById(R.id.iv_content);
                // Type "2" hides the text layout and hands content to BitmapUtil.bind for the
                // image view. Any other type hides the image and shows content as text.
                if (insureNews.type.equals("2"))
                {
                    imageView.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_text_content).setVisibility(View.GONE);
                    BitmapUtil.bind(imageView, insureNews.content);
                }
                else
                {
                    view.findViewById(R.id.layout_text_content).setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    TextView info = (TextView) view.findViewById(R.id.tv_info);
                    info.setText(insureNews.content);
                }

                return view;
            }
        });
    }

    /**
     * These helpers search under root. The two-id forms first find the view with layoutId and then
     * search viewId inside it.
     */
    private final void setListener(int layoutId, View.OnClickListener onClickListener)
    {
        View view = getView(layoutId, View.class);
        view.setOnClickListener(onClickListener);
    }

    private final void setListener(int layoutId, int viewId, View.OnClickListener onClickListener)
    {
        View view = getView(layoutId, viewId, View.class);
        view.setOnClickListener(onClickListener);
    }

    /**
     * clazz is never read; it only fixes the return type T.
     */
    private final <T extends View> T getView(int layoutId, int viewId, Class<T> clazz)
    {
        View view = root.findViewById(layoutId);
        return view.findViewById(viewId);
    }

    private final <T extends View> T getView(int id, Class<T> clazz)
    {
        return root.findViewById(id);
    }

    /**
     * Row model holding a title and msg from the constructor plus an arbitrary source object.
     * setSource returns this so calls can be chained.
     */
    public static final class InsuranceNew
    {
        public InsuranceNew(String title, String msg)
        {
            this.title = title;
            this.msg = msg;
        }

        public InsuranceNew setSource(Object source)
        {
            this.source = source;
            return this;
        }

        /**
         * The cast is unchecked and resolves to whatever type the caller assigns. getView reads
         * the result as InsureNews, which matches what updateList stores.
         */
        public <T> T getSource()
        {
            return (T) source;
        }

        public String title;
        public String msg;

        protected Object source;
    }
}
