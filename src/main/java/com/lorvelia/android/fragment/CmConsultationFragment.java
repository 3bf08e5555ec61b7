/*
 * Fetches a clinic's visit queue from the network, groups the pipe-separated entries by room, and
 * shows one list row per room with its next-up numbers, the other waiting numbers colored by
 * status, and its passed numbers. getData sends the request, and on success initData parses the
 * entries and builds CmConsultationAdapter, which lays out each row from a map of four strings.
 * The refresh button repeats the request, and the number field uses a keypad fragment instead of
 * the soft keyboard. itemPosition is shared by the row click listener and getView so that only the
 * tapped row keeps its footer open. Every handled response path clears the host activity's loading
 * indicator, and the code casts that activity to CmSearchActivity.
 */
package com.lorvelia.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvelia.android.R;
import com.lorvelia.android.activity.BasicWebViewActivity;
import com.lorvelia.android.activity.CmSearchActivity;
import com.lorvelia.android.activity.FunctionIndexActivity;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.ui.CmListAnimation;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.ScreenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmConsultationFragment extends Fragment {

    /**
     * Public and static, so it can be reached without a fragment instance; each onCreateView
     * replaces it with the newest fragment's view.
     */
    public static EditText consultNum; // 看診號碼輸入欄
    /**
     * -1 means no row is selected. The click listener sets it, getView reads it to decide which
     * footer stays open, and refresh resets it.
     */
    private int itemPosition = -1;  // 點到的房號
    /**
     * initData fills these five lists from fields 0 to 4 of each queue entry, in entry order, and
     * clears them first on every rebuild.
     */
    private ArrayList<String> roomID = new ArrayList<>();
    private ArrayList<String> num = new ArrayList<>();
    private ArrayList<String> status = new ArrayList<>();
    private ArrayList<String> order = new ArrayList<>();
    private ArrayList<String> date = new ArrayList<>();
    private ImageButton refresh;  // 重新整理
    private ImageButton cmClinicInfo;
    private TextView update;    // 顯示上次更新時間
    /**
     * Raw queue entries from the last successful response. initData parses them, so it runs only
     * after this array is filled.
     */
    private String[] visitQueue;
    private CmConsultationAdapter consultationAdapter;
    private ListView listView;
    /**
     * Screen width in pixels and display density, read once in getSystemInfo. The adapter uses
     * them to measure footers and size the two row columns.
     */
    private int mLcdWidth = 0;
    private float mDensity = 0;
    private int mTvWidth = 0;
    private TextView textView1, textView2, textView3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consultation, container, false);
        // Metrics are read before the first request because the adapter built from its response
        // sizes rows with them.
        getSystemInfo();
        getData();

        refresh = (ImageButton) view.findViewById(R.id.cm_consultation_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 ((CmSearchActivity) getActivity()).showLoading(true);
                 // Clearing itemPosition means no row stays expanded when the list is rebuilt from
                 // the new data.
                 getData();
                 itemPosition = -1;
                 mTvWidth = 0;
             }
        });

        cmClinicInfo = (ImageButton) view.findViewById(R.id.cmClinicInfo);
        textView1 = (TextView)view.findViewById(R.id.textView1);
        textView2 = (TextView)view.findViewById(R.id.textView2);
        textView3 = (TextView)view.findViewById(R.id.textView3);


        //按診所資訊
        cmClinicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webLink = "https://mobile.clinic.example/app/public_html/cm_calling_guide.php?lang="+ FunctionIndexActivity.cmLang;
                Intent intent = new Intent(getActivity(), BasicWebViewActivity.class);
                intent.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.menu_terms));
                intent.putExtra("EXTRA_WEB_URL", webLink);
                startActivity(intent);
            }
        });


        consultNum = (EditText) view.findViewById(R.id.consultNum);
        // With TYPE_NULL, focusing the field opens no soft keyboard. Input comes from the keypad
        // fragment shown on focus below.
        consultNum.setInputType(InputType.TYPE_NULL);
        consultNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keypad is added only once, under the "consultationKeypad" tag. Later
                    // focus events show that instance again instead of adding another one.
                    if (getActivity().getSupportFragmentManager().findFragmentByTag("consultationKeypad") == null) {
                        AppLog.e("NULL KEYPAD");
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.cmKeypad, new CmConsultationKeypad(), "consultationKeypad").commit();
                    } else {
                        AppLog.e("KEYPAD EXIST");
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .show(getActivity().getSupportFragmentManager().findFragmentByTag("consultationKeypad")).commit();
                    }
                }
            }
        });
        return view;
    }

    private void getSystemInfo() {
        // Get display metrics
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width comes from ScreenHelper and density from the resources' DisplayMetrics.
        mLcdWidth = ScreenHelper.getScreenWidth();
        mDensity = metrics.density;
    }

    /**
     * Get consultation status from internet
     * <p/>
     * Each entry of getVisitQueue:
     * <p/>
     * roomCode|queueNo|status|step|noticeTime
     */

    private void getData() {
        // The builder is sized by the API's parameter count. The first value is the method name
        // and the second is the clinic code from the launching intent.
        NetworkApi.ParamValuesBuilder requestParams = new NetworkApi.ParamValuesBuilder(FunctionIndexActivity.cmApis.CM_CONSULTATION_QUEUE.getParamCount());
        requestParams.add("getVisitQueue").add(getActivity().getIntent().getStringExtra("clinicCode"));
        TwghApi.get().postJsonObjectRequest(
                FunctionIndexActivity.cmApis.CM_CONSULTATION_QUEUE, requestParams.create(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.e("response:" + (response));
                        // The response can arrive after the fragment has left its activity. Then
                        // nothing is touched, and the loading indicator is not cleared here.
                        if (getActivity() == null) return;

                        try {
                            boolean isSuccess;
                            try {
                                // A response without a readable isSuccess is treated as a failure
                                // and gets the no-network dialog.
                                isSuccess = response.getBoolean("isSuccess");
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                                isSuccess = false;
                            }
                            if (isSuccess) {
                                update = (TextView) getActivity().findViewById(R.id.consultationUpdated);
                                update.setText(getActivity().getResources().getString(R.string.cm_update, FunctionIndexActivity.cmTimeUpdater()));
                                JSONObject payload = response.getJSONObject("payload");  // get payload of request
                                JSONArray visit = payload.getJSONArray(
                                        "getVisitQueue");   //  get the visitQueue information which include roomCode|queueNo|status|step|noticeTime in an array
                                // Each array element is turned into its string form, one
                                // "roomCode|queueNo|status|order|noticeTime" entry per element.
                                visitQueue = new String[visit.length()];
                                for (int i = 0; i < visit.length(); i++) {
                                    visitQueue[i] = visit.get(i).toString();
                                }

                                AppLog.e(Arrays.toString(visitQueue));
                                AppLog.e("success!");
                                // An empty queue builds no list, so any earlier list is removed and
                                // the loading indicator is cleared here.
                                if (visitQueue.length > 0) {
                                    initData();
                                } else {
                                    if (listView != null) listView.setAdapter(null);
                                    ((CmSearchActivity) getActivity()).showLoading(false);
                                }
                            } else {
                                ((CmSearchActivity) getActivity()).showLoading(false);
                                DialogHelper.showAlertDialog((CmSearchActivity) getActivity(), getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ((CmSearchActivity) getActivity()).showLoading(false);
                            DialogHelper.showAlertDialog((CmSearchActivity) getActivity(), getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        ((CmSearchActivity) getActivity()).showLoading(false);
                        DialogHelper.showAlertDialog((CmSearchActivity) getActivity(), getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                    }
                });
    }

    private void initData() {
        ArrayList<String> firstItem = new ArrayList<>();   //  新增一個顯示訊息的arrayList
        ArrayList<String> contentList = new ArrayList<>();   //  新增一個顯示訊息的arrayList
        ArrayList<String> overtimeList = new ArrayList<>();   //  新增一個顯示訊息的arrayList

        // Clearing first stops a refresh from adding the new entries onto those of the previous
        // load.
        roomID.clear();
        num.clear();
        status.clear();
        order.clear();
        date.clear();
        // A room is added only when it differs from the previous entry's room. Entries for rooms
        // A, A, B give A, B, but A, B, A would give three rows.
        ArrayList<String> uniqueRoomID = new ArrayList<>();   //  不重複的 roomID (依出現順序)
        String[] result;
        String str = "";

        /* visitQueue 的 format 為 "roomCode|queueNo|status|order|noticeTime"
           透過"|"將visitQueue內的資料透過分割依序加入相對應的arrayList裡面*/
        for (int i = 0; i < visitQueue.length; i++) {
            // split takes a regex, so the pipe is escaped. "B1|12|2|3|t" gives room "B1", number
            // "12", status "2", order "3", time "t". An entry with fewer fields adds nothing to
            // the later lists.
            result = visitQueue[i].split("\\|");
            for (int j = 0; j < result.length; j++) {
                switch (j) {
                    case 0:
                        roomID.add(result[j]);
                        if(!str.toString().equals(result[j].toString())) {
                            uniqueRoomID.add(result[j]);
                            str = result[j];
                        }
                        break;
                    case 1:
                        num.add(result[j]);
                        break;
                    case 2:
                        status.add(result[j]);
                        break;
                    case 3:
                        order.add(result[j]);
                        break;
                    case 4:
                        date.add(result[j]);
                        break;
                    default:
                        break;
                }
            }
        }

        Set<String> uniroomID = new TreeSet<String>(roomID); //去除重複的roomID
        for (int list = 0; list < uniqueRoomID.size(); list++) {

            String nextTurn = "";
            String contentList_temp = "";
            HashMap<String, String> numberList = new HashMap<>();   //  號碼 -> 順序
            String overtimeList_temp = "";
            // Every entry is scanned once for each unique room, and only entries whose room code
            // matches are used.
            for (int i = 0; i < roomID.size(); i++) {

                if (roomID.get(i).equals(uniqueRoomID.get(list))) {    //檢查是否有屬於該序列的卡號

                    // The status rules apply only when order isn't "1". Status 2 is wrapped
                    // orange, 3 red, 4 goes to the passed list, 5 is left out, and anything else
                    // stays plain. An order-"1" entry always lands in numberList uncolored,
                    // whatever its status.
                    if (status.get(i).equals("2") && !order.get(i).equals("1")) {
                        // The map is keyed by the (possibly wrapped) number, so a repeated number
                        // with the same status keeps only its last order.
                        numberList.put(orange(num.get(i)), order.get(i));
                    } else if ((status.get(i).equals("3") && !order.get(i).equals("1"))) {
                        numberList.put(red(num.get(i)), order.get(i));
                    } else if ((status.get(i).equals("4") && !order.get(i).equals("1"))) {  // 4 - 過號
                        overtimeList_temp += num.get(i) + "   ";
                    } else if ((status.get(i).equals("5") && !order.get(i).equals("1"))) {
                    } else {
                        numberList.put(num.get(i), order.get(i));
                    }
                }
            }

            List<Map.Entry<String, String>> numberSorted = new ArrayList<>(numberList.entrySet());
            // Orders are compared as numbers, so "2" sorts before "10".
            Collections.sort(numberSorted, new Comparator<Map.Entry<String, String>>() {
                public int compare(Map.Entry<String, String> mapA, Map.Entry<String, String> mapB) {
                    // Orders that aren't integers make parseInt throw. The catch in onResponse
                    // then hides the loading indicator and shows the no-network dialog.
                    return Integer.compare(Integer.parseInt(mapA.getValue()), Integer.parseInt(mapB.getValue()));
                }
            });
            for(Map.Entry<String, String> a : numberSorted) {
                // Order-"1" numbers go to nextTurn with a space after each. The others go to the
                // content line with non-breaking spaces, because that text is shown through
                // Html.fromHtml.
                if (a.getValue().equals("1"))
                    nextTurn += a.getKey() + " ";
                else
                    contentList_temp += a.getKey() + "&nbsp;&nbsp;&nbsp;";
            }
            // Placeholders keep both strings non-empty. The adapter later strips the last
            // character of nextTurn, so "12 " shows as "12" and the blank placeholder still leaves
            // text.
            if (nextTurn.equals("")) nextTurn = "    ";
            if (overtimeList_temp.equals("")) overtimeList_temp = " -- ";
            firstItem.add(nextTurn);
            contentList.add(contentList_temp);
            // The passed numbers are put into a formatted resource string, which the adapter shows
            // as plain text, not HTML.
            overtimeList.add(new String(getResources().getString(R.string.cm_search_over_time_number, overtimeList_temp)));
        }

        // The list view is looked up in the activity's view tree, so the fragment's layout must be
        // attached when the response arrives.
        listView = (ListView) getActivity().findViewById(R.id.cmConsultListView);
        List<HashMap<String, Object>> listinfo = new ArrayList<>();
        for (int list = 0; list < uniqueRoomID.size(); list++) {
            HashMap<String, Object> hm = new HashMap<>();
            // Each row map holds the four keys that getView reads: roomID, firstItem, contentList
            // and overtimeList.
            hm.put("roomID", uniqueRoomID.get(list));
            hm.put("firstItem", firstItem.get(list));
            hm.put("contentList", contentList.get(list));
            hm.put("overtimeList", overtimeList.get(list));
            listinfo.add(hm);
        }

        consultationAdapter = new CmConsultationAdapter(getActivity(), listinfo);
        listView.setAdapter(consultationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                // Tapping a different row forces a redraw. Rows whose position doesn't match
                // itemPosition get their footer hidden, so the footer that was open before closes.
                if (itemPosition != position) {
                    consultationAdapter.notifyDataSetChanged();
                }

                // The footer is the same view getView hides with a negative margin and GONE, and
                // CmListAnimation is started on it.
                View body = view.findViewById(R.id.footer);
                CmListAnimation animation = new CmListAnimation(body);
                body.startAnimation(animation);
                itemPosition = position;
            }
        });

        ((CmSearchActivity) getActivity()).showLoading(false);
    }

    public class CmConsultationAdapter extends BaseAdapter {
        private Context mContext;
        private List<HashMap<String, Object>> dataList;

        public CmConsultationAdapter(Context mContext, List<HashMap<String, Object>> dataList) {
            this.mContext = mContext;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        final class ViewHolder {
            TextView roomID;
            TextView contentFirst;
            TextView content;
            TextView overtimeContent;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is requested only for positions below getCount, so this check is only a guard.
            if (getCount() == 0) {
                return null;
            }

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated without a parent and then reused through the ViewHolder kept
                // in the tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_consultation_list_item, null);
                holder.roomID = (TextView) convertView.findViewById(R.id.cm_consult_room);
                holder.content = (TextView) convertView.findViewById(R.id.cm_consult_content_list);
                holder.contentFirst = (TextView) convertView.findViewById(R.id.cm_consult_content_list_pri);
                holder.overtimeContent = (TextView) convertView.findViewById(R.id.cm_consult_content_overtime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.roomID.setText(Html.fromHtml("<span>" + getItem(position).get("roomID") + "</span>"));

            holder.content.setText(Html.fromHtml("<span>" + getItem(position).get("contentList") + "</span>"));

            holder.overtimeContent.setText((String) getItem(position).get("overtimeList"));

            final RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.footer);
            // The footer is measured at the screen width minus 10 dp to get its full height. For
            // example, 1080 px at density 3 gives 1050 px.
            relativeLayout.measure(
                    View.MeasureSpec.makeMeasureSpec((int) (mLcdWidth - (10 * mDensity)), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.UNSPECIFIED);
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();

            // A negative bottom margin equal to the footer's height pulls the row's bottom edge up
            // over the footer.
            params.bottomMargin = -relativeLayout.getMeasuredHeight();

            // The selected row is scrolled to 200 px below the top. Every other row is reset to
            // white, with a yellow first cell and a hidden footer, because its view may be a
            // recycled expanded row.
            if (position == itemPosition) {
                listView.smoothScrollToPositionFromTop(itemPosition, 200);
            } else {
                convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.cm_white));
                holder.contentFirst.setBackgroundColor(getActivity().getResources().getColor(R.color.cm_yellow));
                relativeLayout.setVisibility(View.GONE);
            }
            // Rooms whose code contains "C" show up to four next-up slots. firstItem is split on
            // spaces, and unused slots show a dash.
            if (holder.roomID.getText().toString().contains("C")) {
                holder.roomID.setBackgroundColor(getActivity().getResources().getColor(R.color.cm_consult_C));
                holder.contentFirst.setGravity(Gravity.LEFT);
                String status = getItem(position).get("firstItem").toString();
                String dash = "    -    ";
                String status_print[] = {dash, dash, dash, dash};
                // For "12 15 ", the split gives ["12","15"], so slot 0 is "   12  ", slot 1 is "15
                // ", and slots 2 and 3 stay as dashes. The blank placeholder splits to nothing and
                // leaves all four as dashes.
                String stdCopy[] = status.split(" ");
                for (int i = 0; i < stdCopy.length && i < status_print.length; i++) {
                    if (i != 0 && i != 2)
                        status_print[i] = stdCopy[i] + "   ";
                    else
                        status_print[i] = "   " + stdCopy[i] + "  ";
                }
                holder.contentFirst.setText(getActivity().getResources().getString(R.string.cm_consulta_first, status_print[0], status_print[1], status_print[2], status_print[3]));
            } else{
                holder.contentFirst.setGravity(Gravity.CENTER);
                holder.roomID.setBackgroundColor(getActivity().getResources().getColor(R.color.cm_consult_B));
                String status = getItem(position).get("firstItem").toString();
                // The last character is dropped: "12 15 " is shown as "12 15" and the four-space
                // placeholder as three spaces.
                holder.contentFirst.setText(status.substring(0,status.length()-1));
                holder.contentFirst.setGravity(Gravity.CENTER);
            }

            holder.contentFirst.measure(0, 0);
            holder.roomID.setGravity(Gravity.CENTER);

            // The font size is stored as a string resource and parsed to an integer. The room
            // label is one size larger.
            holder.contentFirst.setTextSize(Integer.parseInt(getString(R.string.cmQfont)));
            holder.content.setTextSize(Integer.parseInt(getString(R.string.cmQfont)));
            holder.roomID.setTextSize(Integer.parseInt(getString(R.string.cmQfont))+1);

            // The room column gets 40% and the first-item column 60% of half the screen width.
            // With 1080 px, that is 216 px and 324 px.
            double halfW = mLcdWidth / 2.0;


            holder.roomID.setWidth((int) (halfW * 0.4));
            holder.contentFirst.setWidth((int) (halfW * 0.6));

            /*****診所資訊的位置*****/
            textView2.setX((int) (halfW*0.4));
            textView3.setX((int) (halfW) - 5 + cmClinicInfo.getDrawable().getBounds().width());
            cmClinicInfo.setX((int) (halfW) + 5);


            return convertView;
        }
    }

    /**
     * Wraps a number in an orange HTML font tag. Html.fromHtml applies the color when the content
     * line is shown.
     */
    private String orange(String content) {
        return "<font color=\"#FF8000\">" + content + "</font>";
    }

    /**
     * Wraps a number in a red HTML font tag, used for status "3" entries in the content line.
     */
    private String red(String content) {
        return "<font color=\"Red\">" + content + "</font>";
    }
}
