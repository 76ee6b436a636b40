/*
 * Shows a list of BookBean orders using the order list item layout and the ViewHolder and helpers
 * of OrderListAdapter. getView goes straight to setData, which fills the time, type label, state
 * and both addresses. getViewCc binds a different history layout with points, a relative time, a
 * type icon, the price and a state label. Item ids come from each order's own id, not its
 * position, so they follow the order when the list is changed.
 */
package cn.com.valmevo.qcxtaxisj.three.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.order.Adapter.OrderListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BookBean> data;

    public HistoryAdapter(Context ctx, ArrayList<BookBean> data) {
        this.data = data;
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BookBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    private View setData(int position, View convertView, ViewGroup parent) {
        OrderListAdapter.ViewHolder holder;
        // A new row inflates the layout and stores its views in a holder tag. A reused row takes
        // the holder back from its tag, so the view lookups happen once per row view.
        if (convertView == null) {
            holder = new OrderListAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.order_type = (TextView) convertView.findViewById(R.id.order_type);
            holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
            holder.start_address = (TextView) convertView.findViewById(R.id.start_address);
            holder.end_address = (TextView) convertView.findViewById(R.id.end_address);
            convertView.setTag(holder);
        } else {
            holder = (OrderListAdapter.ViewHolder) convertView.getTag();
        }
        BookBean order = data.get(position);
        holder.time.setText(OrderListAdapter.dateFormat(order.getUseTime()));
        // This parity label is only a fallback. Every type the switch below names overwrites it,
        // so it stays only for other types, e.g. type 10 keeps the instant label and type 9 the
        // booked one.
        if (isJishi(order.getBookType())) {
            holder.order_type.setText("即时订单");
        } else {
            holder.order_type.setText("预约订单");
        }
        // Types 1 to 8 pair up by class, with the odd one booked and the even one instant. Types
        // 12 and 22 share one label.
        switch (order.getBookType()) {
            case 1:
                holder.order_type.setText("预约出租车");
                break;
            case 2:
                holder.order_type.setText("即时出租车");
                break;
            case 3:
                holder.order_type.setText("预约舒适车");
                break;
            case 4:
                holder.order_type.setText("即时舒适车");
                break;
            case 5:
                holder.order_type.setText("预约豪华车");
                break;
            case 6:
                holder.order_type.setText("即时豪华车");
                break;
            case 7:
                holder.order_type.setText("预约商务车");
                break;
            case 8:
                holder.order_type.setText("即时商务车");
                break;
            case 12:
                holder.order_type.setText("拼车订单");
                break;
            case 22:
                holder.order_type.setText("拼车订单");
                break;

            default:
                break;
        }
        holder.order_state.setText(OrderListAdapter.getOrderState(order));
        holder.start_address.setText(order.getStartAddress());
        holder.end_address.setText(order.getEndAddress());
        return convertView;
    }

    /**
     * Even types count as instant orders and odd ones as booked, e.g. 4 is instant and 3 is
     * booked.
     */
    private boolean isJishi(int type) {
        return type % 2 == 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return setData(position, convertView, parent);
    }

    /**
     * Binds the order history layout instead of the order list one. It finds every view on each
     * call rather than through a holder.
     */
    private View getViewCc(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_history_item, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.history_list_item_icon);
        TextView start = (TextView) convertView.findViewById(R.id.history_list_item_start_address);
        TextView end = (TextView) convertView.findViewById(R.id.history_list_item_end_address);
        TextView time = (TextView) convertView.findViewById(R.id.history_list_item_time);
        TextView usetime = (TextView) convertView.findViewById(R.id.history_list_item_usetime);
        TextView price = (TextView) convertView.findViewById(R.id.history_list_item_price);
        View endView = (View) convertView
                .findViewById(R.id.history_list_item_end_view);
        TextView stateView = (TextView) convertView.findViewById(R.id.list_item_state);
        //EvaluateState
        View p_EvaluateState = (View) convertView.findViewById(R.id.p_list_item_evaluate_view);
        TextView p_Evaluate = (TextView) convertView.findViewById(R.id.p_evaluate_icon);
        TextView p_EvaluateContent = (TextView) convertView.findViewById(R.id.p_evaluate_content);

        View t_EvaluateState = (View) convertView.findViewById(R.id.t_list_item_evaluate_view);
        TextView t_Evaluate = (TextView) convertView.findViewById(R.id.t_evaluate_icon);
        TextView t_EvaluateContent = (TextView) convertView.findViewById(R.id.t_evaluate_content);
        // Hides the state label and both evaluation groups before binding, so a reused row starts
        // with them hidden.
        stateView.setVisibility(View.GONE);
        p_EvaluateState.setVisibility(View.GONE);
        p_Evaluate.setVisibility(View.GONE);
        p_EvaluateContent.setVisibility(View.GONE);
        t_EvaluateState.setVisibility(View.GONE);
        t_Evaluate.setVisibility(View.GONE);
        t_EvaluateContent.setVisibility(View.GONE);
        TextView eb = (TextView) convertView.findViewById(R.id.history_list_item_eb);
        BookBean bean = data.get(position);
        Integer points = bean.getPoints();
        // A null points value shows +0. Zero and positive values get a plus sign, and negative
        // ones keep their own minus, e.g. 5 gives +5 and -3 gives -3.
        if (points != null) {
            if (points >= 0) {
                eb.setText("+" + bean.getPoints() + "枚");
            } else {
                eb.setText(bean.getPoints() + "枚");
            }
        } else {
            eb.setText("+0枚");

        }

        start.setText(bean.getStartAddress());
        // The end-address block is shown only when there is a non-empty end address; otherwise it
        // is hidden.
        if (bean.getEndAddress() != null && !"".equals(bean.getEndAddress())) {
            end.setText(bean.getEndAddress());
            endView.setVisibility(View.VISIBLE);
        } else {
            endView.setVisibility(View.GONE);
        }

        // Milliseconds from now until the use time; negative once that time has passed.
        long orderTime = bean.getUseTime().getTime() - System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A date is shown only when the use time is more than ten minutes ahead and the type is 3
        // or above. Otherwise the row reads as use right away, e.g. type 2 always does.
        if (orderTime > 10 * 60 * 1000 && bean.getBookType() >= 3) {
            String useTime = format.format(bean.getUseTime());
            // The formatted text splits into date and time parts, and the date splits into year,
            // month and day. These are compared as numbers with today's calendar fields.
            String[] strs = useTime.split(" ");
            String[] dates = strs[0].split("-");
            Calendar c = Calendar.getInstance();
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH) + 1;
            int d = c.get(Calendar.DAY_OF_MONTH);
            if (Integer.parseInt(dates[0]) == y && Integer.parseInt(dates[1]) == m
                    && Integer.parseInt(dates[2]) == d) {
                time.setText("今天" + strs[1]);
            } else if (Integer.parseInt(dates[0]) == y && Integer.parseInt(dates[1]) == m
                    && (Integer.parseInt(dates[2]) - 1) == d) {
                time.setText("明天" + strs[1]);
            } else {
                // Any other day shows the month, day and time, without the year.
                time.setText(dates[1] + "-" + dates[2] + " " + strs[1]);
            }
        } else {
            time.setText("马上用车");
        }
        // Types 1 and 2 share one icon, and 3 to 5 share another. Types 6 and 7 each have their
        // own, and any other type leaves the icon background unchanged.
        switch (bean.getBookType()) {
            case 1:
            case 2:
                icon.setBackgroundResource(R.mipmap.type_timely);
                break;
            case 3:
            case 4://舒适
            case 5:
                icon.setBackgroundResource(R.mipmap.type_book);
                break;

            case 6:
                icon.setBackgroundResource(R.mipmap.type_exchange);
                break;
            case 7:
                icon.setBackgroundResource(R.mipmap.type_airplane);
                break;
        }
        // Shows the full year-to-minute use time, separate from the relative label above.
        usetime.setText(format.format(bean.getUseTime()));
        price.setText("" + bean.getPrice());

        switch (bean.getBookState()) {
            case 1:
                stateView.setText(R.string.book_state_SCHEDULING);
                break;
            case 4:
                stateView.setText(R.string.book_state_CANCEl);
                break;
            case 5:
                stateView.setText(R.string.book_state_HANDLE);
                break;
            case 6:
                stateView.setText(R.string.book_state_ENDING);
                break;
            case 7:
                stateView.setText(R.string.book_state_COMPLETE);
                break;
            case 8:
                stateView.setText(R.string.book_state_HANDEL_FAIL);
                break;
            case 9:
                stateView.setText(R.string.book_state_DEBATE);
                break;
            default:
                // Unlisted states are formatted into the unknown-state string with their number,
                // so the row still shows which value came back.
                stateView.setText(context.getString(R.string.book_state_UNKNOWN, bean.getBookState()));
                break;
        }


        return convertView;
    }
}
