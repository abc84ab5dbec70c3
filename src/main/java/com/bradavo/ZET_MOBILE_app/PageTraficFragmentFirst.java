/*
 * Lets the user transfer an amount of a chosen unit to another subscriber number. When the view is
 * created, it fetches the offers available to the current subscriber, fills a spinner with their
 * labels and prices the entered amount in a label on the form. A text watcher on the amount field
 * and the spinner's selection listener run the same pricing bands and enable or disable the submit
 * button, so the price follows whichever of the two changed last. Submitting validates the inputs,
 * shows a confirmation dialog and, on confirm, calls http on a new thread with the offer's
 * api_type, which picks the endpoint. The maps built in the offer-list response are captured by
 * those listeners and by sendMap, so pricing and submission depend on that first request having
 * returned status 200.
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
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be Obmen_trafika, because onCreateView casts getActivity to it to read
 * the subscriber key used in every request.
 */
public class PageTraficFragmentFirst extends Fragment {

    /**
     * Bundle key under which newInstance stores the page index that onCreate reads back into
     * mPage.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Page index taken from the arguments; it stays at its default 0 when the fragment was built
     * without an arguments Bundle.
     */
    private int mPage;
    Spinner spinner;
    EditText kol_vo_traf;
    /**
     * YES and NO belong to the confirmation dialog dialog2, and YESIno to the result dialog
     * dialogIno. Their click listeners are set again on every submit and on every server reply, so
     * each click acts on the latest values.
     */
    Button YES, NO, YESIno;
    EditText opisanie;
    EditText ctn_whom;
    /**
     * info holds the confirmation question inside dialog2; info_ holds the server comment shown in
     * dialogIno.
     */
    TextView info, info_;
    /**
     * cost is the caption and tjs the price text inside dialog2; tjs is copied from the form's
     * price label at submit time.
     */
    TextView cost, tjs;
    /**
     * Last amount parsed by the pricing code. Only the third unit branch writes it, and the text
     * watcher and spinner listener share it.
     */
    Double amount_;
    Dialog dialog2, dialogIno;
    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    View view;

    /**
     * Subscriber key read from the host activity and passed to connections.get for both the
     * offer-list request and every transfer request.
     */
    String subs_key;
    /**
     * Maps each spinner label to its offer's api_type. It is created anew in the offer-list
     * success path and read on confirm to choose the transfer endpoint, so it is null until a
     * status 200 reply has been parsed.
     */
    HashMap<String, String> sendMap;
    /**
     * Fragment factory that puts the page index in the arguments Bundle, so the index survives the
     * framework re-creating the fragment through its no-argument constructor.
     */
    public static PageTraficFragmentFirst newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        PageTraficFragmentFirst fragment = new PageTraficFragmentFirst();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is constructed directly rather than through
        // newInstance; mPage then keeps 0.
        if (getArguments() != null) {
            mPage = getArguments().getInt(ARG_PAGE);
        }
    }

    /**
     * Loading dialog with a transparent window. It is shown on submit and dismissed on a
     * validation failure, on NO, or when the transfer request answers or fails.
     */
    AlertDialog dialog;
    /**
     * types receives every label from the offer list, in server index order, including entries
     * whose type is not 1, 2 or 3.
     */
    String[] types, types_;
    /**
     * cost_price times comission, overwritten for each offer of type 1, 2 or 3, so after the loop
     * it holds the value of the last such offer.
     */
    Double to_price;
    /**
     * Builds the form and both dialogs, starts the offer-list request and wires the submit button.
     * The pricing listeners are attached later, inside the request's success callback, once the
     * offer maps exist.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_transfer_first, container , false);

        // setCancelable(false) keeps the loading dialog up until code dismisses it. requireNonNull
        // stops at once if the dialog has no window to make transparent.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setView(R.layout.loading_for_service);
        dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The cast requires the hosting activity to be Obmen_trafika; getCtn supplies the key used
        // to build every request URL in this fragment.
        subs_key = ((Obmen_trafika) getActivity()).getCtn();
        Log.d("from bundle", subs_key);

        // Both bold variables below receive the same bold italic font from FontManager.
        FontManager fontManager = new FontManager(getActivity());
        Typeface robotoRegular = fontManager.getRegularFont();
        Typeface robotoBold = fontManager.getBoldItalicFont();
        Typeface robotoaBold_inf = fontManager.getBoldItalicFont();

        // Confirmation dialog. Cancel and outside touch are both turned off, so only the YES or NO
        // listeners close it.
        dialog2 = new Dialog(getActivity());
        dialog2.getWindow().setBackgroundDrawableResource(R.drawable.lineral_bg);
        dialog2.setContentView(R.layout.charhi_ikbol_d);
        info = dialog2.findViewById(R.id.textInfo);
        info.setTypeface(robotoRegular);
        YES  = dialog2.findViewById(R.id.OK);
        YES.setTypeface(robotoRegular);
        NO  = dialog2.findViewById(R.id.NO);
        NO.setTypeface(robotoRegular);
        tjs = dialog2.findViewById(R.id.tjs);
        cost = dialog2.findViewById(R.id.cost);
        tjs.setTypeface(robotoaBold_inf);
        cost.setTypeface(robotoRegular);
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.setCancelable(false);


        // Result dialog for the server's comment. Its OK listener is set each time a transfer
        // reply arrives.
        dialogIno = new Dialog(getActivity());
        dialogIno.getWindow().setBackgroundDrawableResource(R.drawable.lineral_bg);
        dialogIno.setContentView(R.layout.charhi_another_dialog);
        info_ = dialogIno.findViewById(R.id.textInfo);
        info_.setTypeface(robotoRegular);
        YESIno  = dialogIno.findViewById(R.id.OK);
        YESIno.setTypeface(robotoRegular);

        // Price label on the form. The pricing branches write it, and the submit path copies its
        // text into the confirmation dialog.
        TextView cost_set = view.findViewById(R.id.price_);
        cost_set.setTypeface(robotoBold);
        spinner = view.findViewById(R.id.spinner);
        ctn_whom = view.findViewById(R.id.ctn);
        ctn_whom.setTypeface(robotoRegular);
        kol_vo_traf = view.findViewById(R.id.kolvo2);
        kol_vo_traf.setTypeface(robotoRegular);
        opisanie = view.findViewById(R.id.opisanie);
        opisanie.setTypeface(robotoRegular);
        Button buttontrtf = view.findViewById(R.id.buttontrtf);
        buttontrtf.setTypeface(robotoBold);

        // A queue created for this single request; the success and error callbacks each stop it
        // once the request has finished.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        // URL built by connections.get for index 38 and this subscriber; the reply is parsed below
        // as the list of offers.
        String url = connections.get(38, subs_key, getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                   response -> {
                       queue.stop();

                       JSONObject jsonObject;
                       JSONObject jsonObject_;
                       try {
                           // Expected shape: response.status, and on 200 also response.data, an
                           // object whose members are keyed "0", "1" and so on up to its length
                           // minus one.
                           jsonObject = new JSONObject(response);
                           jsonObject_ = jsonObject.getJSONObject("response");
                           int status = jsonObject_.getInt("status");
                           if (status == 200) {
                               JSONObject j = jsonObject_.getJSONObject("data");
                               // len counts data's members and the loop looks them up by index
                               // string. A missing index throws JSONException, and the catch below
                               // then drops the whole list.
                               int len = j.length();
                               String label;
                               // map: label to displayed description; map_: type to label;
                               // newMap_: label to rate; sendMap: label to api_type. All of them
                               // except map_ are keyed by the label the spinner shows.
                               HashMap<String, String> map = new HashMap<>();
                               HashMap<String, String> map_ = new HashMap<>();
                               HashMap<String, Double> newMap_ = new HashMap<>();
                               sendMap = new HashMap<>();
                               types = new String[len];

                                for (int i = 0; i < len; i++) {
                                    JSONObject j_ = j.getJSONObject(String.valueOf(i));
                                    Log.d("indexTRFIK", String.valueOf(j_));
                                    // Server text arrives as ISO-8859-1; re-read the bytes as UTF-8
                                    String type = j_.getString("type");
                                    type = URLDecoder.decode(URLEncoder.encode(type,"iso8859-1"),"UTF-8");
                                    Log.d("typeTR", type);
                                    String desc = j_.getString("description");
                                    desc = URLDecoder.decode(URLEncoder.encode(desc,"iso8859-1"),"UTF-8");
                                    Log.d("desc", desc);
                                    String bal = j_.getString("balanceUnit");
                                    bal = URLDecoder.decode(URLEncoder.encode(bal,"iso8859-1"),"UTF-8");
                                    Log.d("balanceUnit", bal);
                                    String full_desc = j_.getString("full_description");
                                    full_desc = URLDecoder.decode(URLEncoder.encode(full_desc,"iso8859-1"),"UTF-8");
                                    Log.d("full_desc", full_desc);
                                    label = j_.getString("unit_ru");
                                    label = URLDecoder.decode(URLEncoder.encode(label,"iso8859-1"),"UTF-8");
                                    Log.d("TRfull_desc", full_desc);
                                    String api_type = j_.getString("api_type");
                                    api_type = URLDecoder.decode(URLEncoder.encode(api_type,"iso8859-1"),"UTF-8");
                                    Log.d("api_type", api_type);

                                    // The description shown for an offer is its short description,
                                    // a newline, then its full description.
                                    full_desc = desc + "\n" + full_desc;

                                    Double cost_price = j_.getDouble("cost_price");
                                    Log.d("TRcost_price", String.valueOf(cost_price));
                                    Double comission = j_.getDouble("comission");
                                    Log.d("TRcomission", String.valueOf(comission));

                                    // Every entry's label goes into types, but only entries of
                                    // type 1, 2 or 3 reach the maps and therefore the spinner.
                                    types[i] = label;

                                    // rate is read only for these three types. Because map_ is
                                    // keyed by type, a later entry with the same type replaces the
                                    // earlier label in the spinner list; two type "2" entries
                                    // leave only the second one's label.
                                    if (type.equals("1") || type.equals("2") || type.equals("3")) {
                                        Double rate = j_.getDouble("rate");
                                        Log.d("trrate", String.valueOf(rate));
                                        map_.put(type, label);
                                        map.put(label, full_desc);
                                        // Example: cost_price 2.0 and comission 1.5 give to_price
                                        // 3.0.
                                        to_price = cost_price * comission;
                                        newMap_.put(label, rate);
                                        Log.d("toprice", String.valueOf(to_price));
                                        sendMap.put(label, api_type);
                                        Log.d("map", String.valueOf(map));
                                        Log.d("sendMap", String.valueOf(sendMap));
                                    }
                                }

                               // The spinner list comes from map_'s values, so its order follows
                               // HashMap iteration over the type keys, not the server's index
                               // order.
                               List<String> list=new ArrayList<>();

                               for (String mapKey : map_.keySet()){
                                   Log.d("Map","mapKey : " + mapKey + " , mapValue : " + map_.get(mapKey));

                                   String value = map_.get(mapKey);
                                   list.add(value);
                                   Log.d("value", value);
                               }

                               // Registered only after a successful offer list. It reprices on
                               // every edit of the amount field, using the unit selected at that
                               // moment.
                               kol_vo_traf.addTextChangedListener(new TextWatcher() {
                                   @Override
                                   public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                   }

                                   @Override
                                   public void onTextChanged(CharSequence s, int start, int before, int count) {

                                   }

                                   @Override
                                   public void afterTextChanged(Editable s) {

                                       // String.valueOf turns the selected label into the key for
                                       // newMap_; the rate fetched here is only logged.
                                       String unit = String.valueOf(spinner.getSelectedItem());
                                       Log.d("unitttt", unit);
                                       String amaunt = String.valueOf(kol_vo_traf.getText());
                                       Log.d("amountttt", amaunt);
                                       Log.d("newMap_77", String.valueOf(newMap_));
                                       Double rate = newMap_.get(unit);
                                       Log.d("to_price_tttt", String.valueOf(rate));

                                       // The button is enabled up front. A label that matches none
                                       // of the three branches below keeps it enabled and leaves
                                       // the previous price text in place.
                                       buttontrtf.setEnabled(true);
                                       buttontrtf.setBackgroundResource(R.drawable.buttonact);

                                       // The empty check has to come before the per-unit branches
                                       // because the third branch parses the text as a number.
                                       if(amaunt.isEmpty()){
                                           cost_set.setText("0" + " TJS");
                                           buttontrtf.setEnabled(false);
                                           buttontrtf.setBackgroundResource(R.drawable.inactive_bg);
                                       } else if (unit.equals("\u0441\u043c\u0441")){
                                           cost_set.setText("1" + " TJS");
                                           buttontrtf.setEnabled(true);
                                           buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                       } else if (unit.equals("\u043c\u0438\u043d \u043f\u043e \u0420\u0422")){
                                           cost_set.setText("1" + " TJS");
                                           buttontrtf.setEnabled(true);
                                           buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                       }else if (unit.equals("\u043c\u0431")){
                                           // 1 TJS per started 1000 MB, up to 10000 MB
                                           amount_ = Double.valueOf(amaunt);
                                           // Example: 0 and 1000 give 1 TJS, 1000.5 gives 2 TJS,
                                           // 2500 gives 3 TJS and 10000 gives 10 TJS. The lower
                                           // bound of each band is exclusive and the upper bound
                                           // inclusive.
                                           if(amount_ <= 1000){
                                               cost_set.setText("1 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 1000 && amount_ <= 2000){
                                               cost_set.setText("2 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 2000 && amount_ <= 3000){
                                               cost_set.setText("3 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 3000 && amount_ <= 4000){
                                               cost_set.setText("4 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 4000 && amount_ <= 5000){
                                               cost_set.setText("5 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 5000 && amount_ <= 6000){
                                               cost_set.setText("6 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 6000 && amount_ <= 7000){
                                               cost_set.setText("7 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 7000 && amount_ <= 8000){
                                               cost_set.setText("8 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 8000 && amount_ <= 9000){
                                               cost_set.setText("9 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 9000 && amount_ <= 10000){
                                               cost_set.setText("10 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else {
                                               // Anything above 10000 resets the price to 0,
                                               // disables submit and shows a short toast.
                                               cost_set.setText("0" + " TJS");
                                               buttontrtf.setEnabled(false);
                                               buttontrtf.setBackgroundResource(R.drawable.inactive_bg);
                                               Toast.makeText(getContext(), "\u041f\u0440\u0435\u0432\u044b\u0448\u0435\u043d \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u044b\u0439 \u043b\u0438\u043c\u0438\u0442", Toast.LENGTH_SHORT).show();
                                           }
                                       }
                                   }
                               });


                               // Closed items use the app layout R.layout.my, and the drop-down
                               // uses the platform's standard spinner item.
                               ArrayAdapter<String> arrayAdapter
                                       = new ArrayAdapter<>(getContext(), R.layout.my, list);

                               arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                               // With a non-empty list the spinner starts on the first label,
                               // which the watcher and the submit path read through
                               // getSelectedItem.
                               spinner.setAdapter(arrayAdapter);

                               // Runs when a unit is chosen. It shows that offer's description and
                               // reprices the amount already typed, because changing the unit
                               // alone raises no text-change event.
                               AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
                                   @Override
                                   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                       String item = (String) parent.getItemAtPosition(position);
                                       // Every spinner label came from a map_ value, and each was
                                       // also put into map under the same label, so a description
                                       // is found for it.
                                       String descr = map.get(item);
                                       Double rate = newMap_.get(item);
                                       Log.d("descr", descr+"99");
                                       opisanie.setText(descr);

                                       // This pricing repeats the watcher's branches and bands;
                                       // changing a band in only one of the two makes the price
                                       // depend on whether the amount or the unit was changed
                                       // last.
                                       String amaunt = String.valueOf(kol_vo_traf.getText());
                                       if(amaunt.isEmpty()){
                                           cost_set.setText("0" + " TJS");
                                           buttontrtf.setEnabled(false);
                                           buttontrtf.setBackgroundResource(R.drawable.inactive_bg);
                                       } else if (item.equals("\u0441\u043c\u0441")){
                                           cost_set.setText("1" + " TJS");
                                           buttontrtf.setEnabled(true);
                                           buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                       } else if (item.equals("\u043c\u0438\u043d \u043f\u043e \u0420\u0422")){
                                           cost_set.setText("1" + " TJS");
                                           buttontrtf.setEnabled(true);
                                           buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                       }else if (item.equals("\u043c\u0431")){
                                           // The amount is parsed only in this branch, after the
                                           // empty case above has been handled.
                                           amount_ = Double.valueOf(amaunt);
                                           if(amount_ <= 1000){
                                               cost_set.setText("1 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 1000 && amount_ <= 2000){
                                               cost_set.setText("2 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 2000 && amount_ <= 3000){
                                               cost_set.setText("3 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 3000 && amount_ <= 4000){
                                               cost_set.setText("4 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 4000 && amount_ <= 5000){
                                               cost_set.setText("5 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 5000 && amount_ <= 6000){
                                               cost_set.setText("6 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 6000 && amount_ <= 7000){
                                               cost_set.setText("7 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 7000 && amount_ <= 8000){
                                               cost_set.setText("8 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 8000 && amount_ <= 9000){
                                               cost_set.setText("9 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else if (amount_ > 9000 && amount_ <= 10000){
                                               cost_set.setText("10 TJS");
                                               buttontrtf.setEnabled(true);
                                               buttontrtf.setBackgroundResource(R.drawable.buttonact);
                                           } else {
                                               cost_set.setText("0" + " TJS");
                                               buttontrtf.setEnabled(false);
                                               buttontrtf.setBackgroundResource(R.drawable.inactive_bg);
                                               Toast.makeText(getContext(), "\u041f\u0440\u0435\u0432\u044b\u0448\u0435\u043d \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u044b\u0439 \u043b\u0438\u043c\u0438\u0442", Toast.LENGTH_SHORT).show();
                                           }
                                       }
                                   }
                                   @Override
                                   public void onNothingSelected(AdapterView<?> parent) {

                                   }
                               };
                               spinner.setOnItemSelectedListener(itemSelectedListener);

                            }

                       } catch (JSONException | UnsupportedEncodingException e) {
                           // A parse or encoding failure only prints the stack trace. The spinner
                           // then stays empty and the pricing listeners are never attached.
                           e.printStackTrace();
                       }
                   }
                   , error -> {
                       // Network or timeout failure: the queue is stopped and a long toast is
                       // shown, and the form stays without offers.
                       queue.stop();
                       Toast.makeText(getContext(), "\u041e\u0448\u0438\u0431\u043a\u0430. \u0422\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0443.", Toast.LENGTH_LONG).show();
                       Log.d("onErrorResponse_Volley", error.getMessage() + " ");
                   });

        // Single attempt: a 90-second timeout with zero retries, so a slow server leads to one
        // error callback rather than repeated requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                0));
        // The request runs asynchronously; onCreateView returns the view before the offers arrive.
        queue.add(stringRequest);

        // Submit handler: validates the number and amount, then asks for confirmation. The
        // transfer itself starts only from the YES listener set here.
        buttontrtf.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The loading dialog opens first, and each validation failure below closes it
                // again before showing its toast.
                dialog.show();
                String json_type = String.valueOf(spinner.getSelectedItem());
                 Log.d("json_type", json_type);
                String whom_ctn = String.valueOf(ctn_whom.getText())    ;
                Log.d("whom_ctn", whom_ctn);
                String kol_vo_trtf = String.valueOf(kol_vo_traf.getText());

                // Both-empty is tested before the single cases, so the user gets one combined
                // message instead of only the first missing field.
                if (whom_ctn.isEmpty() && kol_vo_trtf.isEmpty()){
                    dialog.dismiss();
                    Toast.makeText(getContext(), "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u0438 \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u043f\u0435\u0440\u0435\u0434\u0430\u0432\u0430\u0435\u043c\u043e\u0433\u043e \u0442\u0440\u0430\u0444\u0438\u043a\u0430", Toast.LENGTH_SHORT).show();

                } else if (whom_ctn.isEmpty()){
                    dialog.dismiss();
                    Toast.makeText(getContext(), "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440", Toast.LENGTH_SHORT).show();

                } else if (kol_vo_trtf.isEmpty()){
                    dialog.dismiss();
                    Toast.makeText(getContext(), "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u043f\u0435\u0440\u0435\u0434\u0430\u0432\u0430\u0435\u043c\u043e\u0433\u043e \u0442\u0440\u0430\u0444\u0438\u043a\u0430", Toast.LENGTH_SHORT).show();

                }  else {


                    String msg = String.valueOf(kol_vo_traf.getText());
                    String type_of_json = String.valueOf(spinner.getSelectedItem());
                     String whom_ctn_msg = String.valueOf(ctn_whom.getText());

                    // The question text combines the amount, the unit label and the recipient
                    // number as typed.
                    info.setText("\u0412\u044b \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u043f\u0435\u0440\u0435\u0432\u0435\u0441\u0442\u0438 " + msg + " " + type_of_json + " \u043d\u0430 \u043d\u043e\u043c\u0435\u0440 " + whom_ctn_msg);
                    cost.setText("\u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0442\u0440\u0430\u043d\u0441\u0444\u0435\u0440\u0430: ");
                    // The price shown is whatever the pricing listeners last wrote, read from the
                    // form label rather than recomputed here.
                    String cost_msg = String.valueOf(cost_set.getText());
                    tjs.setText(cost_msg);

                    // dialog2 is hidden at this point in normal flow, since only YES and NO close
                    // it, so this toggle shows it.
                    if(dialog2.isShowing())
                        dialog2.dismiss();
                    else
                        dialog2.show();
                    // A new NO listener replaces the previous one on each submit; it closes the
                    // confirmation and then the loading dialog that is still open.
                    NO.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(dialog2.isShowing())
                                dialog2.dismiss();
                            else
                                dialog2.show();
                            dialog.dismiss();
                        }
                    });

                    // YES uses json_type, whom_ctn and kol_vo_trtf as read when submit was
                    // pressed, so edits made to the form while the confirmation is open do not
                    // change this transfer.
                    YES.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            if(dialog2.isShowing())
                                dialog2.dismiss();
                            else
                                dialog2.show();

                            Log.d("step1", "step1");

                            // sendMap turns the spinner label into the api_type string that http
                            // parses as the endpoint index.
                            String finalType_of_json = sendMap.get(json_type);
                            Log.d("selected tyyype", finalType_of_json);

                            // http runs on a new worker thread. There it builds and enqueues a
                            // Volley request, whose callbacks Volley's default delivery posts to
                            // the main thread.
                            new Thread(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.O)
                                @Override
                                public void run() {
                                    try {
                                        http(finalType_of_json, whom_ctn, kol_vo_trtf);
                                        Log.d("step2", "step2");
                                    } catch (Exception e) {
                                        // Exceptions thrown while building the request, such as a
                                        // non-numeric api_type, are only printed, and the loading
                                        // dialog stays open.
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
     * Sends one transfer request. type selects the endpoint through connections.get, whom follows
     * the fixed 992 prefix as in_subs, and amount_ becomes charge. Both callbacks dismiss the
     * loading dialog opened on submit.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http(String type, String whom, String amount_){
        RequestQueue queue = Volley.newRequestQueue(getContext());
        String api_type = String.valueOf(type);
        // Example: type "5", whom "123" and amount "1500" give the URL for index 5 followed by
        // &in_subs=992123&charge=1500. Integer.parseInt throws NumberFormatException when type is
        // not a whole number.
        String url_to = connections.get(Integer.parseInt(api_type), subs_key, getContext()) + "&in_subs=992" + whom + "&charge=" + amount_;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_to,
                response -> {
                    // Both callbacks stop this one-off queue and close the loading dialog before
                    // doing anything else.
                    queue.stop();
                    dialog.dismiss();

                    JSONObject jsonObject;
                    JSONObject jsonObject_;
                    try {
                        // An outer status of 200 means the reply carries data; the inner
                        // data.status then decides which dialog path runs.
                        jsonObject = new JSONObject(response);
                        jsonObject_ = jsonObject.getJSONObject("response");
                        int status = jsonObject_.getInt("status");
                        if (status == 200) {
                            Log.d("step3", "step3");
                            JSONObject jsonObject__ = jsonObject_.getJSONObject("data");
                            String comment = jsonObject__.getString("comment");
                            // The same ISO-8859-1 to UTF-8 re-reading used for the offer fields,
                            // applied to the server's comment.
                            comment = URLDecoder.decode(URLEncoder.encode(comment,"iso8859-1"),"UTF-8");
                            int status_ = jsonObject__.getInt("status");
                            Log.d("status", String.valueOf(status_));
                            // Only an inner status of 45 makes OK restart the host activity and
                            // empty the number and amount fields. Every other inner status just
                            // shows the comment and closes on OK.
                            if(status_ == 45){

                                    info_.setText(comment);
                                    if(dialogIno.isShowing())
                                        dialogIno.dismiss();
                                    else
                                        dialogIno.show();

                                    // The listener is replaced on each reply, so OK always
                                    // performs the action belonging to the latest result.
                                    YESIno.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(dialogIno.isShowing())
                                                dialogIno.dismiss();
                                            else
                                                dialogIno.show();

                                            // The activity is recreated first, and the fields of
                                            // this fragment's existing views are cleared
                                            // afterwards.
                                            recreateActivityCompat(getActivity());
                                            ctn_whom.getText().clear();
                                            kol_vo_traf.getText().clear();
                                        }
                                    });


                            } else {
                                    info_.setText(comment);
                                    if(dialogIno.isShowing())
                                        dialogIno.dismiss();
                                    else
                                        dialogIno.show();

                                    YESIno.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(dialogIno.isShowing())
                                                dialogIno.dismiss();
                                            else
                                                dialogIno.show();
                                        }
                                    });
                                }
                            } else
                                Toast.makeText(getContext(), "\u041e\u0448\u0438\u0431\u043a\u0430. \u0422\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0443.", Toast.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            // A malformed reply gets the same long toast as a network failure.
                            e.printStackTrace();
                            Toast.makeText(getContext(), "\u041e\u0448\u0438\u0431\u043a\u0430. \u0422\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0443.", Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                        // An encoding failure while re-reading the comment only prints the stack
                        // trace, with no dialog or toast.
                        e.printStackTrace();
                    }

                }, error -> {
            // Transport failure or timeout: the queue is stopped, the loading dialog is closed and
            // a long toast is shown; no result dialog appears.
            queue.stop();
            dialog.dismiss();
            Toast.makeText(getContext(), "\u041e\u0448\u0438\u0431\u043a\u0430. \u0422\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0443.", Toast.LENGTH_LONG).show();
            Log.d("onErrorResponse_Volley", error.getMessage() + " ");
        });

        // Same single-attempt policy as the offer list: a 90-second timeout and no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                0));
        queue.add(stringRequest);

    }

    /**
     * Restarts the given activity with its own launch intent, so the extras it was started with
     * carry over. CLEAR_TOP closes activities above an existing instance, and NO_ANIMATION
     * suppresses the launch animation. The activity must be non-null.
     */
    static public final void recreateActivityCompat(final Activity a) {
        final Intent intent = a.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // overridePendingTransition(0, 0) is called both before and after finish, so neither the
        // closing nor the restart animates.
        a.overridePendingTransition(0, 0);
        a.finish();
        a.overridePendingTransition(0, 0);
        a.startActivity(intent);
    }

}
