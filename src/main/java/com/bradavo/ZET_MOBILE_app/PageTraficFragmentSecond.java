/*
 * Lets the user pick one offered balance unit, enter an amount, and request its conversion into
 * another unit for a fee shown in TJS. onCreateView builds the dialogs and views, then fetches the
 * offers. Only when that response succeeds does it fill per-title lookup maps, the unit spinner,
 * and the listeners that recompute the fee and received amount on each edit or selection. The
 * action button opens a confirmation dialog whose YES handler calls http on a new thread, and
 * http's response fills a result dialog that may restart the host activity. http relies on
 * subs_key, sendMap, the dialogs and the views that onCreateView sets up, so it must run after it.
 */
package com.bradavo.ZET_MOBILE_app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be an Obmen_trafika activity, because onCreateView casts getActivity() to it to
 * read the subscriber key; any other host throws ClassCastException.
 */
public class PageTraficFragmentSecond extends Fragment {
    /**
     * Page index that onCreate copies from the ARG_PAGE argument.
     */
    private int mPage;
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * info, tjs and cost live in the confirmation dialog dialog2, and info_ lives in the result
     * dialog dialogIno; cost_set is on the fragment layout, shows the computed fee, and its text
     * is copied verbatim into the confirmation.
     */
    TextView tjs,cost,info,info_,cost_set;
    Button YES,NO,YESIno;
    Spinner spinner,spinner2;
    /**
     * kol_vo_traf holds the amount the user types; opisanie shows the selected offer's
     * description; kol_vo_traf2 shows the computed amount to be received.
     */
    EditText kol_vo_traf,ctn_whom,kol_vo_traf1,opisanie;
    TextView kol_vo_traf2;
    View view;
    /**
     * Maps each offer title of type 4, 5 or 6 to its api_type; the YES handler looks up the
     * selected title here, and http parses the value as the integer selector for connections.get.
     * It is rebuilt on every successful list response.
     */
    HashMap<String, String> sendMap;
    /**
     * Non-cancelable loading overlay, shown on each button click and dismissed on empty input, on
     * NO, or when http's request finishes either way.
     */
    AlertDialog dialog;
    Dialog  dialog2,dialogIno;
    /**
     * Subscriber key read from the host in onCreateView; both request URLs are built from it.
     */
    String subs_key;
    String[] types,types2,types_;
    /**
     * Overwritten for every qualifying offer, so after the loop they hold the last offer's values;
     * the pricing code reads the per-title maps instead.
     */
    Double to_price,_rate;
    /**
     * Puts the page into the arguments Bundle, which survives fragment re-creation, so onCreate
     * can read it back.
     */
    public static PageTraficFragmentSecond newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        PageTraficFragmentSecond fragment = new PageTraficFragmentSecond();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment is built without newInstance, mPage
        // stays 0.
        if (getArguments() != null) {
            mPage = getArguments().getInt(ARG_PAGE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_obmen_second, container, false);
        // The key is logged right away, so the host must have it ready before this view is
        // created.
        subs_key = ((Obmen_trafika) getActivity()).getCtn();
        Log.d("from bundle2",subs_key);
        // Built once and reused for every click; setCancelable(false) stops the back key from
        // closing it, and the transparent window background lets only the loading_for_service
        // layout show.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setCancelable(false);
        alertDialog.setView(R.layout.loading_for_service);
        dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FontManager fontManager = new FontManager(getActivity());
        Typeface regularFont = fontManager.getRegularFont();
        Typeface boldItalicFont = fontManager.getBoldItalicFont();
        Typeface tjsFont = fontManager.getBoldItalicFont();
        // Confirmation dialog; outside touches and back are both disabled, so only its YES and NO
        // buttons close it.
        dialog2 = new Dialog(getActivity());
        dialog2.getWindow().setBackgroundDrawableResource(R.drawable.lineral_bg);
        dialog2.setContentView(R.layout.charhi_ikbol_d);
        info = (TextView) dialog2.findViewById(R.id.textInfo);
        tjs = (TextView) dialog2.findViewById(R.id.tjs);
        cost = (TextView) dialog2.findViewById(R.id.cost);
        cost.setTypeface(regularFont);
        tjs.setTypeface(tjsFont);
        info.setTypeface(regularFont);
        YES = (Button) dialog2.findViewById(R.id.OK);
        YES.setTypeface(regularFont);
        NO = (Button) dialog2.findViewById(R.id.NO);
        NO.setTypeface(regularFont);
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.setCancelable(false);
        // Result dialog; its OK button gets a new listener each time http receives a response.
        dialogIno = new Dialog(getActivity());
        dialogIno.getWindow().setBackgroundDrawableResource(R.drawable.lineral_bg);
        dialogIno.setContentView(R.layout.charhi_another_dialog);
        info_ = (TextView) dialogIno.findViewById(R.id.textInfo);
        info_.setTypeface(regularFont);
        YESIno = (Button) dialogIno.findViewById(R.id.OK);
        YESIno.setTypeface(regularFont);
        spinner = (Spinner)view.findViewById(R.id.spinner);
        spinner2 = (Spinner)view.findViewById(R.id.spinner2);
        kol_vo_traf = (EditText)view.findViewById(R.id.kolvo2);
        kol_vo_traf.setTypeface(regularFont);
        kol_vo_traf2 = (TextView)view.findViewById(R.id.kolvo22);
        kol_vo_traf2.setTypeface(regularFont);
        opisanie = (EditText)view.findViewById(R.id.opisanie);
        opisanie.setTypeface(regularFont);
        Button buttontrtf = view.findViewById(R.id.buttontrtf);
        buttontrtf.setTypeface(boldItalicFont);
        // This listener does nothing and is replaced further down, because a View keeps only the
        // most recently set click listener.
        buttontrtf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });

        cost_set = (TextView)view.findViewById(R.id.price_);
        cost_set.setTypeface(boldItalicFont);
        // A fresh queue is made for this single request and stopped in whichever callback runs.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        String URL = connections.get(38, subs_key,getContext());
        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        StringRequest sr = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    JSONObject jsonObject = jsonObject1.getJSONObject("response");

                    // Expected shape is {"response":{"status":…,"data":{"0":{…},"1":{…}}}}; only
                    // status 200 builds the screen, any other status leaves the spinner empty and
                    // the amount field without a watcher.
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int len = data.length();
                        HashMap<String, String> map = new HashMap<String,String>();
                        HashMap<String, String> newMapspinner = new HashMap<String, String>();
                        HashMap<String, String> newMap = new HashMap<String,String>();
                        HashMap<String, Double> newMap_ = new HashMap<String,Double>();
                        HashMap<String, Double> newMaprate_ = new HashMap<String,Double>();
                        HashMap<String, Double> newMaprinmin = new HashMap<String,Double>();
                        HashMap<String, Double> newMaprinmax = new HashMap<String,Double>();
                        HashMap<String, Double> newMapMidpoint = new HashMap<String,Double>();
                        HashMap<String, Double> newMapMidprice = new HashMap<String,Double>();
                        sendMap = new HashMap<String,String>();
                        types = new String[len];
                        types2 = new String[len];
                        // Entries are keyed by string indexes "0" to len−1; a missing key or field
                        // throws JSONException, which abandons the whole list.
                        for(int i = 0;i < len;i ++){
                            JSONObject jsonObject2 = data.getJSONObject(String.valueOf(i));
                            String desc,desc2,title,type,api_type;
                            Double TR_cost_price,TR_commission,rate;
                            Log.d("indexTRFIK",String.valueOf(jsonObject2));
                            // text arrives as ISO-8859-1 bytes and is re-read as UTF-8
                            type = URLDecoder.decode(URLEncoder.encode(jsonObject2.getString("type"), "iso8859-1"), "UTF-8");
                            Log.d("typeTR",type);
                            desc = URLDecoder.decode(URLEncoder.encode(jsonObject2.getString("description"), "iso8859-1"), "UTF-8");
                            Log.d("desc",desc);
                            String balanceUnit = URLDecoder.decode(URLEncoder.encode(jsonObject2.getString("balanceUnit"), "iso8859-1"), "UTF-8");
                            Log.d("balanceUnit",balanceUnit);
                            desc2 = URLDecoder.decode(URLEncoder.encode(jsonObject2.getString("full_description"), "iso8859-1"), "UTF-8");
                            Log.d("full_desc",desc2);

                            title = URLDecoder.decode(URLEncoder.encode(jsonObject2.getString("unit_ru"), "iso8859-1"), "UTF-8");
                            Log.d("TRfunit_ru",title);
                            String inunit = jsonObject2.getString("in_unit_ru");
                            String inunit_ = URLDecoder.decode(URLEncoder.encode(inunit, "iso8859-1"), "UTF-8");
                            Log.d("TRin_unit_ru",inunit_);
                            api_type = URLDecoder.decode(URLEncoder.encode(jsonObject2.getString("api_type"), "iso8859-1"), "UTF-8");
                            Log.d("api_type",api_type);
                            // The shown description is the short text, a newline, then the full
                            // text.
                            desc = desc +"\n"+ desc2;


                            rate = jsonObject2.getDouble("rate");
                            Log.d("trrate",String.valueOf(rate));
                            TR_cost_price = jsonObject2.getDouble("cost_price");
                            Log.d("TRcost_price",String.valueOf(TR_cost_price));
                            TR_commission = jsonObject2.getDouble("comission");
                            Log.d("TRcomission",String.valueOf(TR_commission));
                            // These two arrays collect every entry's title and in-unit, whatever
                            // its type.
                            types[i] = title;
                            types2[i] = inunit_;
                            // Only offers of type 4, 5 or 6 enter the maps. map is keyed by type,
                            // so with two offers of one type only the later title reaches the
                            // spinner, while the title-keyed maps keep both.
                            if ((type.equals("4")) || (type.equals("5")) || (type.equals("6"))) {
                                    map.put(type, title);
                                    newMap.put(title,desc);
                                    newMapspinner.put(title,inunit_);
                                    // Per-unit price used above midPoint: cost_price times
                                    // comission, e.g. 0.05 × 1.2 = 0.06 TJS per unit.
                                    to_price = (TR_cost_price * TR_commission);
                                    _rate = rate;
                                    newMap_.put(title,to_price);
                                    newMaprate_.put(title,_rate);
                                    Log.d("toprice",String.valueOf(to_price));
                                    Double TR_min_value = jsonObject2.getDouble("min_value");
                                    Log.d("TRmin_value", String.valueOf(TR_min_value));
                                    newMaprinmin.put(title,TR_min_value);
                                    Double TR_max_value = jsonObject2.getDouble("max_value");
                                    Log.d("Tmax_value", String.valueOf(TR_max_value));
                                    newMaprinmax.put(title,TR_max_value);
                                    Double TR_mid_point = jsonObject2.getDouble("midPoint");
                                    Log.d("TRmid_point", String.valueOf(TR_mid_point));
                                    newMapMidpoint.put(title,TR_mid_point);
                                    Double TR_mid_price = jsonObject2.getDouble("midPrice");
                                    Log.d("TRmidPrice", String.valueOf(TR_mid_price));
                                    newMapMidprice.put(title,TR_mid_price);
                                    sendMap.put(title,api_type);
                            }
                            Log.d("map",String.valueOf(newMap));
                            Log.d("sendMap",String.valueOf(sendMap));
                        }



                        ArrayList listOfInUnits = new ArrayList<>();
                        for (Map.Entry entry: newMapspinner.entrySet()){
                            Log.d("newMapspinner","mapKey : " + entry.getKey() + " , mapValue : " + entry.getValue());
                            String value = (String)entry.getValue();
                            listOfInUnits.add(value);
                            Log.d("value",value);

                        }


                        // Spinner titles come from map's values; HashMap iteration order is not
                        // defined, so the list order may differ from the server's order.
                        ArrayList listOfTitles = new ArrayList<>();
                        for (Map.Entry entry: map.entrySet()){

                            Log.d("Map","mapKey : " + entry.getKey() + " , mapValue : " + entry.getValue());
                            String value = (String)entry.getValue();
                            listOfTitles.add(value);
                            Log.d("value",value);

                        }

                        // Attached only after a successful list response, so edits made earlier do
                        // not update the fee.
                        kol_vo_traf.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // All lookups below use the spinner's current title, since the
                                // maps are keyed by title.
                                String type = String.valueOf(spinner.getSelectedItem());
                                String kollvo = String.valueOf(kol_vo_traf.getText());
                                buttontrtf.setEnabled(true);
                                buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                // An empty amount resets the fee to "0 TJS", clears the received
                                // amount and disables the button.
                                if (kollvo.isEmpty()) {
                                    cost_set.setText("0 TJS");
                                    kol_vo_traf2.setText(null);
                                    buttontrtf.setEnabled(false);
                                    buttontrtf.setBackgroundResource(R.drawable.inactive_bg);
                                }
                                else {
                                    Double minV = newMaprinmin.get(type);
                                    Double maxV = newMaprinmax.get(type);
                                    Double midPoint = newMapMidpoint.get(type);
                                    Double midPrice = newMapMidprice.get(type);
                                    Log.d("midPoint", String.valueOf(midPoint));
                                    Log.d("midPrice", String.valueOf(midPrice));
                                    Log.d("minV", String.valueOf(minV));
                                    Log.d("maxV", String.valueOf(maxV));
                                    Double t_pr = newMap_.get(type);
                                    Log.d("to_price_", String.valueOf(t_pr));
                                    Double kollv = Double.valueOf(kollvo);
                                    Log.d("amount_", String.valueOf(kollv));

                                    // Three tiers with inclusive bounds: outside [min, max] no
                                    // price and the button is disabled; up to midPoint the flat
                                    // midPrice; above it amount × to_price. With min 10, midPoint
                                    // 100, max 1000, midPrice 5 and to_price 0.06: 5 disables, 50
                                    // gives "5.00 TJS", 200 gives " 12.00 TJS".
                                    if (kollv < minV || kollv > maxV) {
                                        cost_set.setText("TJS");
                                        buttontrtf.setEnabled(false);
                                        buttontrtf.setBackgroundResource(R.drawable.inactive_bg);
                                    } else if (kollv >= minV && kollv <= midPoint) {
                                        cost_set.setText(String.format("%.2f", midPrice) + " TJS");
                                        buttontrtf.setEnabled(true);
                                        buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                    } else if (kollv > midPoint && kollv <= maxV) {
                                        Double summa = kollv * t_pr;
                                        cost_set.setText(String.format(" %.2f", summa) + " TJS");
                                        buttontrtf.setEnabled(true);
                                        buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                    }
                                    // Received amount is amount × rate truncated toward zero by
                                    // intValue, e.g. 200 × 1.5 = 300, 7 × 1.5 = 10.5 → 10; it is
                                    // filled in even when the amount is out of range.
                                    Double r_ate = newMaprate_.get(type);
                                    Double summ2 = kollv * r_ate;
                                    Log.d("rateRR", String.valueOf(r_ate));
                                    kol_vo_traf2.setText(String.valueOf(summ2.intValue()));
                                }

                            }

                            @Override
                            public void beforeTextChanged(CharSequence cc, int start, int before, int count) {

                            }

                            @Override
                            public void onTextChanged(CharSequence cc, int start, int before, int count) {

                            }
                        });


                        // Both spinners use the R.layout.my item layout with the platform
                        // drop-down layout.
                        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(),R.layout.my,listOfTitles);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(arrayAdapter);

                        // A Spinner also reports its first selection after the adapter is set, so
                        // the description and spinner2 fill without user action.
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // spinner2 gets exactly one entry, the in-unit of the selected
                                // title, so its selection always matches the unit named in the
                                // confirmation.
                                ArrayList inUnits = new ArrayList<>();
                                inUnits.add(newMapspinner.get(spinner.getSelectedItem().toString()));

                                ArrayAdapter inUnitAdapter = new ArrayAdapter(getContext(),R.layout.my,inUnits);
                                inUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner2.setAdapter(inUnitAdapter);
                                // type here is the selected title, the same key the watcher uses.
                                String type = (String) parent.getItemAtPosition(position);
                                String descr = newMap.get(type);
                                Log.d("descr",descr+"99");
                                opisanie.setText(descr);
                                String kollvo = String.valueOf(kol_vo_traf.getText());
                                // Repeats the watcher's computation so that switching units
                                // refreshes the fee and received amount for the amount already
                                // typed; the out-of-range text here is " TJS" with a leading
                                // space, unlike the watcher's "TJS".
                                if (kollvo.isEmpty()) {
                                    cost_set.setText("0 TJS");
                                    kol_vo_traf2.setText(null);
                                    buttontrtf.setEnabled(false);
                                    buttontrtf.setBackgroundResource(R.drawable.inactive_bg);
                                }
                                else {
                                    Double minV = newMaprinmin.get(type);
                                    Double maxV = newMaprinmax.get(type);
                                    Double midPoint = newMapMidpoint.get(type);
                                    Double midPrice = newMapMidprice.get(type);
                                    Log.d("midPoint", String.valueOf(midPoint));
                                    Log.d("midPrice", String.valueOf(midPrice));
                                    Log.d("minV", String.valueOf(minV));
                                    Log.d("maxV", String.valueOf(maxV));
                                    Double t_pr = newMap_.get(type);
                                    Log.d("to_price_", String.valueOf(t_pr));
                                    Double kollv = Double.valueOf(kollvo);
                                    Log.d("amount_", String.valueOf(kollv));

                                    if (kollv < minV || kollv > maxV) {
                                        cost_set.setText(" TJS");
                                        buttontrtf.setEnabled(false);
                                        buttontrtf.setBackgroundResource(R.drawable.inactive_bg);
                                    } else if (kollv >= minV && kollv <= midPoint) {
                                        cost_set.setText(String.format("%.2f", midPrice) + " TJS");
                                        buttontrtf.setEnabled(true);
                                        buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                    } else if (kollv > midPoint && kollv <= maxV) {
                                        Double summa = kollv * t_pr;
                                        cost_set.setText(String.format(" %.2f", summa) + " TJS");
                                        buttontrtf.setEnabled(true);
                                        buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                    }
                                    Double r_ate = newMaprate_.get(type);
                                    Double summ2 = kollv * r_ate;
                                    Log.d("rateRR", String.valueOf(r_ate));
                                    kol_vo_traf2.setText(String.valueOf(summ2.intValue()));
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    // Parse or encoding failures only print the stack trace; no message is shown
                    // and the screen stays without offers.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley error, including timeouts and server error codes, gives the same
                // long toast asking for an internet connection.
                requestQueue.stop();
                Toast.makeText(getContext(), "Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG).show();
                Log.d("onErrorResponse_Volley", volleyError.getMessage() + " ");
            }
        });
        // 90-second timeout, zero retries and backoff multiplier 0, so the request is tried
        // exactly once.
        sr.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 0));
        requestQueue.add(sr);
        // The real action handler; it replaces the empty listener set earlier.
        buttontrtf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The overlay stays up beneath the confirmation dialog until NO, empty input, or
                // http's callback dismisses it.
                dialog.show();
                // Selected title and amount are captured as final locals at click time for the YES
                // handler.
                final String json_type = String.valueOf(spinner.getSelectedItem());
                Log.d("json_type",json_type);
                final String kol_vo_trtf = String.valueOf(kol_vo_traf.getText());
                if (kol_vo_trtf.isEmpty()) {
                    dialog.dismiss();
                    Toast.makeText(getContext(), "Введите количество передаваемого трафика", Toast.LENGTH_SHORT).show();
                }
                else {
                    String kol = String.valueOf(kol_vo_traf.getText());
                    String typetr = String.valueOf(spinner.getSelectedItem());
                    String received = String.valueOf(kol_vo_traf2.getText());
                    String received_unit = String.valueOf(spinner2.getSelectedItem());
                    String cost_msg = String.valueOf(cost_set.getText());
                    // Assembled from the current field texts, so the confirmation shows the
                    // amount, source title, received amount, target unit and the fee text exactly
                    // as displayed.
                    info.setText("Вы действительно хотите обменять " + kol + " " + typetr +" на "+received+" "+received_unit);
                    cost.setText("Стоимость обмена: ");
                    tjs.setText(cost_msg);
                    // dialog2 is normally hidden at this point, so this toggle shows it.
                    if(dialog2.isShowing()){
                        dialog2.dismiss();
                    }else dialog2.show();
                    // NO and YES get new listeners on every click so they capture this click's
                    // values; NO hides the confirmation and the loading overlay.
                    NO.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(dialog2.isShowing()){
                                dialog2.dismiss();
                            }else dialog2.show();
                            dialog.dismiss();
                        }

                    });
                    // YES hides the confirmation but leaves the loading overlay up until http's
                    // callback dismisses it.
                    YES.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(dialog2.isShowing()){
                                dialog2.dismiss();
                            }
                            else{
                                dialog2.show();
                            }
                            Log.d("step1","step1");

                            // Translates the selected title into its api_type; if the title is not
                            // in sendMap this is null, and an api_type that is not an integer
                            // makes http's parseInt throw inside the thread, where the exception
                            // is only printed.
                            final String finalType_of_json = sendMap.get(json_type);
                            Log.d("selected tyyype",finalType_of_json);
                            // The thread only starts the request; Volley does the networking on
                            // its own threads and posts the callbacks to the main thread, so they
                            // can update the dialogs.
                            new Thread(new Runnable() {

                                @Override
                                @RequiresApi(api = Build.VERSION_CODES.O)
                                public void run() {
                                    try {
                                        http(finalType_of_json,kol_vo_trtf);
                                        Log.d("step2","step2");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        e.getMessage();
                                    }
                                }
                            }).start();
                        }
                    });
                }
            }
        });

        return view;
    }
    /**
     * Sends the conversion request: api_type picks the connections.get selector, a fixed "992" is
     * prefixed to subs_key for in_subs, and charge carries the amount exactly as typed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http(final String type_of_json, final String amount){
        // Separate queue per call, stopped in either callback after the single response.
        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        String URL = connections.get(Integer.parseInt(type_of_json),subs_key,getContext())+"&in_subs="+"992"+subs_key+"&charge="+amount;
        StringRequest sr = new StringRequest(Request.Method.GET, URL,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both callbacks dismiss the loading overlay shown at the button click.
                requestQueue.stop();
                dialog.dismiss();
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    JSONObject jsonObject = jsonObject1.getJSONObject("response");
                    int status = jsonObject.getInt("status");
                    // Outer status 200 means data carries a comment and an inner status; any other
                    // outer status gets the connection toast.
                    if (status == 200) {
                        Log.d("step3","step3");
                        JSONObject data = jsonObject.getJSONObject("data");
                        String comment = URLDecoder.decode(URLEncoder.encode(data.getString("comment"), "iso8859-1"), "UTF-8");
                        int status1 = data.getInt("status");
                        Log.d("status", String.valueOf(status1));
                        // Inner status 45 makes the OK button restart the host activity; any other
                        // inner status only shows the comment.
                        if(status1 == 45) {
                            info_.setText(comment);
                            if (dialogIno.isShowing()) {
                                dialogIno.dismiss();
                            } else dialogIno.show();
                            YESIno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialogIno.isShowing()) {
                                        dialogIno.dismiss();
                                    } else dialogIno.show();
                                    // Restarts the host activity; the clearing that follows acts
                                    // on this fragment's existing views.
                                    recreateActivityCompat(getActivity());
                                    kol_vo_traf.getText().clear();
                                    kol_vo_traf2.setText(null);
                                }
                            });
                        }
                        else{
                            info_.setText(comment);
                            if (dialogIno.isShowing()) {
                                dialogIno.dismiss();
                            } else dialogIno.show();
                            // For any status other than 45, OK only closes the dialog and leaves
                            // the inputs unchanged, so the user can change them and try again.
                            YESIno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialogIno.isShowing()) {
                                        dialogIno.dismiss();
                                    } else dialogIno.show();
                                }
                            });
                        }
                    }
                    else Toast.makeText(getContext(), "Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG).show();
                }catch (JSONException e) {
                    // A malformed body gets the same toast as a network error, while an encoding
                    // failure is only printed.
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG).show();
                }catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                dialog.dismiss();
                Toast.makeText(getContext(), "Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG).show();
                Log.d("onErrorResponse_Volley", volleyError.getMessage() + " ");
            }
        });
        // Same single-attempt, 90-second policy as the list request.
        sr.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 0));
        requestQueue.add(sr);
    }
    /**
     * Restarts an activity with its own launching intent: finish, then start it again. addFlags
     * changes that intent in place, and overridePendingTransition(0, 0) around finish together
     * with FLAG_ACTIVITY_NO_ANIMATION suppresses the transition animations.
     */
    public static final void recreateActivityCompat(final Activity a) {
        final Intent intent = a.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        a.overridePendingTransition(0, 0);
        a.finish();
        a.overridePendingTransition(0, 0);
        a.startActivity(intent);
    }

}
