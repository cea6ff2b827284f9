/*
 * Builds a bottom-sheet style view with one row per ButtonPack and a closing cancel button. Each
 * row shows an optional icon and text and reports its ButtonPack and position to the single
 * listener; cancel calls onCancel. The view never dismisses anything itself, so whoever shows it
 * must close the dialog from the listener.
 */
package com.brinevan.ptbox.views.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.ptbox.R;

import java.util.List;

/**
 * 按钮列表（底部弹出的选项列表），每行一个按钮，最后一行为“取消”
 */
public class PTButtonList {

    /**
     * 按钮列表的点击监听
     */
    public interface OnClickButtonListener {
        /**
         * 点击某一行
         * @param buttonPack 该行的按钮数据
         * @param which 该行的位置，从0开始
         */
        void onClick(ButtonPack buttonPack, int which);

        /**
         * 点击取消
         */
        void onCancel();
    }

    /**
     * 一行按钮的数据：可选的图标、文字和附带的数据
     */
    public static class ButtonPack {
        /**
         * 图标资源ID，0表示没有图标
         */
        private int iconRes;

        /**
         * 显示的文字
         */
        public String text;

        /**
         * 附带的数据，点击时通过getSource取回
         */
        private Object source;

        public ButtonPack(String text) {
            // An icon id of 0 means no icon; create hides the ImageView for such rows.
            this(0, text);
        }

        public ButtonPack(int iconRes, String text) {
            this.iconRes = iconRes;
            this.text = text;
        }

        /**
         * 设置附带的数据
         * @return 自身，便于链式调用
         */
        public ButtonPack setSource(Object source) {
            this.source = source;
            return this;
        }

        /**
         * 取回附带的数据
         * @param clazz 数据的类型
         */
        public <T> T getSource(Class<T> clazz) {
            // A null source returns null; a source of another type throws ClassCastException.
            return clazz.cast(source);
        }
    }

    /**
     * 创建按钮列表的视图。列表本身不关闭任何对话框，关闭由监听者负责。
     * @param context 上下文
     * @param packs 按钮数据，可以为空列表
     * @param listener 点击监听
     * @return 列表视图
     */
    public static final View create(Context context, final List<ButtonPack> packs, final OnClickButtonListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the layout params of the XML root; the caller's
        // container decides its size.
        View root = inflater.inflate(R.layout.widget_button_list, null);
        ViewGroup container = (ViewGroup) root.findViewById(R.id.layout_buttons);

        if (packs != null) {
            for (int i = 0; i < packs.size(); i++) {
                final ButtonPack pack = packs.get(i);
                // The position is copied into a final local so each row's listener reports its own
                // index, 0 for the first pack.
                final int which = i;
                // The container is passed only to resolve layout params; attachToRoot is false
                // because the row is added after its views are filled in.
                View row = inflater.inflate(R.layout.widget_button_list_row, container, false);

                ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
                if (pack.iconRes != 0) {
                    icon.setImageResource(pack.iconRes);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
                TextView text = (TextView) row.findViewById(R.id.tv_text);
                text.setText(pack.text);

                row.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener is used without a null check, so a null listener fails with
                        // NullPointerException on the first click, not when the view is created.
                        listener.onClick(pack, which);
                    }
                });
                container.addView(row);
            }
        }

        root.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 只通知监听者，由其关闭对话框
                listener.onCancel();
            }
        });

        return root;
    }
}
