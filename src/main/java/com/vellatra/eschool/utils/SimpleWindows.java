/*
 * Shows a drop-down popup with one or two RecyclerView columns for picking a category. Callers set
 * the left list of MainClassify items, and optionally a right list and the selected indexes and
 * names, then call showPopupWindow. In two-column mode the left column is built from each
 * MainClassify's id and kind, and a left click swaps the right column to that item's job kinds. A
 * right click reports the choice and dismisses the popup. Both adapters read the selection state
 * in the outer fields to highlight the chosen row.
 */
package com.vellatra.eschool.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellatra.eschool.R;
import com.vellatra.eschool.data.MainClassify;
import com.vellatra.eschool.data.MainSecond;
import com.vellatra.eschool.interfaces.OnItemClickListener;
import com.vellatra.eschool.interfaces.OnSimplePopupListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleWindows {

    private Context context;
    private List<MainClassify> left;
    private List<MainSecond> right;

    /**
     * These fields persist across showPopupWindow calls, so reopening the popup highlights the
     * last choice.
     */
    private int leftIndex = 0;
    private int rightIndex = 0;
    private String leftName = "";
    private String rightName = "";

    private OnSimplePopupListener onSimplePopupListener;

    public SimpleWindows(Context context) {
        this.context = context;
    }

    public void showPopupWindow(View mParentView, boolean isDouble) {
        final PopupWindow popupWindow = new PopupWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popup, null, false);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is fixed at 320dp converted to pixels, whatever the list length.
        popupWindow.setHeight(DensityUtil.dip2px(context, 320));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        RecyclerView rvLeft = view.findViewById(R.id.rvSimple_left);
        RecyclerView rvRight = view.findViewById(R.id.rvSimple_right);
        rvLeft.setLayoutManager(new LinearLayoutManager(context));
        rvRight.setLayoutManager(new LinearLayoutManager(context));

        // In single-column mode with no right list set, this shows an empty column rather than
        // passing null to the adapter, whose getItemCount calls datas.size().
        if (right == null) {
            right = new ArrayList<>();
        }
        final PopupAdapter rightAdapter;
        PopupAdapter leftAdapter;
        if (isDouble) {
            // Index 0 never gets its own right list here. It keeps whatever right was set, as do
            // left items with null or empty job kinds. setLeft must be called before a two-column
            // show, since the loop below iterates left.
            if (leftIndex == 0 || left.get(leftIndex).getJobSkindInfo() == null
                    || left.get(leftIndex).getJobSkindInfo().size() <= 0) {
            } else {
                right = left.get(leftIndex).getJobSkindInfo();
            }
            // isDouble is true in this branch, so !isDouble gives the right column the white
            // style, while the left adapter below gets the grey style.
            rightAdapter = new PopupAdapter(context, right, !isDouble);
            rvRight.setAdapter(rightAdapter);
            rvLeft.setVisibility(View.VISIBLE);
            ArrayList<MainSecond> list = new ArrayList<>();
            // Left rows are converted to MainSecond holding only pId as the id and the kind,
            // because PopupAdapter only displays MainSecond.
            for (MainClassify classify : left) {
                MainSecond main = new MainSecond();
                main.setId(classify.getPId());
                main.setKind(classify.getKind());
                list.add(main);
            }
            leftAdapter = new PopupAdapter(context, list, isDouble);
            rvLeft.setAdapter(leftAdapter);
            leftAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (onSimplePopupListener != null) {
                        // The listener receives the converted MainSecond row, not the
                        // MainClassify, so only the id and kind are available.
                        onSimplePopupListener.left(position, leftAdapter.datas.get(position));
                    }
                    leftIndex = position;
                    leftName = leftAdapter.datas.get(position).getKind();
                    leftAdapter.notifyDataSetChanged();
                    // Position 0 clears the right column. Other positions replace it only when
                    // they have job kinds; otherwise the previous right list stays shown.
                    if (position != 0) {
                        if (left.get(position).getJobSkindInfo() == null || left.get(position).getJobSkindInfo().size() <= 0) {
                        } else {
                            rightAdapter.datas = left.get(position).getJobSkindInfo();
                            rightAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Assigning datas swaps the right adapter's rows without changing the
                        // right field.
                        rightAdapter.datas = new ArrayList<>();
                        rightAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });
        } else {
            rightAdapter = new PopupAdapter(context, right, isDouble);
            rvRight.setAdapter(rightAdapter);
            rvLeft.setVisibility(View.GONE);

        }
        rightAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (onSimplePopupListener != null) {
                    onSimplePopupListener.right(position, rightAdapter.datas.get(position));
                }
                // rightIndex and rightName are stored before dismissing, so the next show
                // highlights this row.
                rightIndex = position;
                rightName = rightAdapter.datas.get(position).getKind();
                rightAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        Drawable dw;
        // Context.getDrawable is available from Lollipop; older versions go through
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dw = context.getDrawable(R.drawable.shape_popupwindow);
        } else {
            dw = context.getResources().getDrawable(R.drawable.shape_popupwindow);
        }
        popupWindow.setBackgroundDrawable(dw);
        // This fires on every dismissal, whether from a right-column pick or an outside touch.
        popupWindow.setOnDismissListener(() -> {
            if (onSimplePopupListener != null) {
                onSimplePopupListener.dismiss();
            }
        });
        popupWindow.showAsDropDown(mParentView);
    }


    public void setLeft(ArrayList<MainClassify> left) {
        this.left = left;
    }


    public void setRight(ArrayList<MainSecond> right) {
        this.right = right;
    }

    public void setLeftIndex(int leftIndex) {
        this.leftIndex = leftIndex;
    }

    public void setRightIndex(int rightIndex) {
        this.rightIndex = rightIndex;
    }

    public String getLeftName() {
        return leftName;
    }

    public void setLeftName(String leftName) {
        this.leftName = leftName;
    }

    public String getRightName() {
        return rightName;
    }

    public void setRightName(String rightName) {
        this.rightName = rightName;
    }


    /**
     * isLeft true gives the left-column style with a grey background. False gives the right-column
     * style with a white background.
     */
    private class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.PopupHolder> {

        private Context context;
        /**
         * The left-click handler reassigns this from outside to swap the right column's rows.
         */
        private List<MainSecond> datas;

        private boolean isLeft;
        private OnItemClickListener mOnItemClickListener;

        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        PopupAdapter(Context context, List<MainSecond> datas, boolean isLeft) {
            this.context = context;
            this.datas = datas;
            this.isLeft = isLeft;
        }

        @Override
        public PopupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PopupHolder holder = new PopupHolder(LayoutInflater
                    .from(context).inflate(R.layout.simple_popup_list, parent, false));
            // Click listeners are bound only if setOnItemClickListener ran before this holder was
            // created. Holders created earlier never get one.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(v -> {
                    // The position is read at click time, so a recycled holder reports the row it
                    // currently shows.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                });
                holder.itemView.setOnLongClickListener(v -> {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so the view's normal click
                    // handling can still follow it.
                    return false;
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(PopupHolder holder, int position) {
            MainSecond main = datas.get(position);
            holder.tvText.setText(main.getKind());
            if (isLeft) {
                // A row is highlighted only when both its position and its kind match. For
                // example, with leftIndex 2 but a different kind at position 2, every row stays
                // grey text.
                if (position == leftIndex && leftName.equals(main.getKind())) {
                    holder.tvText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                } else {
                    holder.tvText.setTextColor(Color.parseColor("#333333"));
                }
                holder.tvText.setBackgroundColor(Color.parseColor("#f2f2f2"));
            } else {
                holder.tvText.setBackgroundColor(Color.parseColor("#ffffff"));
                if (position == rightIndex && rightName.equals(main.getKind())) {
                    holder.tvText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                } else {
                    holder.tvText.setTextColor(Color.parseColor("#333333"));
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        class PopupHolder extends RecyclerView.ViewHolder {

            TextView tvText;

            PopupHolder(View itemView) {
                super(itemView);
                tvText = itemView.findViewById(R.id.tvSimple_title);
            }
        }
    }

    public void setOnSimplePopupListener(OnSimplePopupListener onSimplePopupListener) {
        this.onSimplePopupListener = onSimplePopupListener;
    }


}
