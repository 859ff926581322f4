/*
 * Lists, for a range of fill volumes, the volumes at which whole-number rounding of a fuel bill
 * drops the most money below the exact price. onCreateView inflates the layout, binds the inputs
 * and the list, takes a snapshot of the current day and time, and attaches one of two click
 * listeners to the four fuel buttons, swapping them when the radio group selection changes. Both
 * listeners validate the liter range, choose a unit price from stored preferences by button and by
 * that time snapshot, scan the range in 0.01 liter steps and fill the list with one row per
 * window. They differ only in where the per-liter discount is applied: after rounding the
 * full-price bill, or to the unit price before multiplying.
 */
package com.demo.android.gas_price;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the views and time snapshot that both listeners read; every field except priceFormat is
 * assigned in onCreateView, so the listeners depend on that having run first.
 */
public class FuelPriceFragment extends Fragment {

    private RadioGroup fuelTypeGroup;
    /**
     * Renders every amount in a result row with exactly two decimals, e.g. 10.01 liters prints as
     * 10.01 and a bill of 285 as 285.00.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    private EditText minEdit;
    private EditText maxEdit;
    private View rootView;
    private ListView listView;
    private Calendar calendar;

    /**
     * Day, hour and minute are read once when the view is created and are not refreshed on click,
     * so the Sunday price switch follows the time the screen was built, not the time of the tap.
     */
    private int dayOfWeek;
    private int hourOfDay;
    private int minute;

    /**
     * Discount-after-rounding variant, attached when any radio option other than R.id.cpc is
     * checked: the bill is rounded at the full unit price, and the discount, rounded on its own,
     * is then taken off.
     */
    private View.OnClickListener calcListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Ignores the tap and leaves the list as it was when either bound is blank, min
            // exceeds max, or max is above 100; the 100 cap keeps the scan to at most 10000 steps.
            if (minEdit.getText().toString().equals("") || maxEdit.getText().toString().equals("") ||
                    Integer.parseInt(minEdit.getText().toString()) > Integer.parseInt(maxEdit.getText().toString()) ||
                    Integer.parseInt(maxEdit.getText().toString()) > 100)
                return;
            int minLiters = Integer.parseInt(minEdit.getText().toString());
            int maxLiters = Integer.parseInt(maxEdit.getText().toString());
            float unitPrice;
            // An empty CUR92 preference is taken as no prices stored at all, giving unit price 0;
            // every product is then 0, no fraction passes the print threshold and the list is
            // emptied.
            if (Pref.getString(rootView.getContext(), "CUR92").equals(""))
                unitPrice = 0;
            else {
                // from Sunday 12:10 on, the PRE* prices are used
                if (dayOfWeek == Calendar.SUNDAY && ((hourOfDay == 12 && minute >= 10) || (hourOfDay > 12))) {
                    // Button2, button3 and button4 pick the 92, 95 and 98 keys; button6, or any
                    // other id, falls to the super key. The stored string must parse as a float or
                    // Float.parseFloat throws.
                    switch (view.getId()) {
                        case R.id.button2:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "PRE92"));
                            break;
                        case R.id.button3:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "PRE95"));
                            break;
                        case R.id.button4:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "PRE98"));
                            break;
                        default:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "PREsuper"));
                    }
                } else {
                    switch (view.getId()) {
                        case R.id.button2:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "CUR92"));
                            break;
                        case R.id.button3:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "CUR95"));
                            break;
                        case R.id.button4:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "CUR98"));
                            break;
                        default:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "CURsuper"));
                    }
                }
            }

            ArrayList<String> greats = new ArrayList<>();
            EditText editText3 = (EditText) rootView.findViewById(R.id.editText3); // 折讓金額
            // Per-liter discount; blank means 0, otherwise the text must be a valid decimal for
            // the BigDecimal constructor.
            BigDecimal offsetPriceInput = editText3.getText().toString().isEmpty() ? new BigDecimal("0.0") : new BigDecimal(editText3.getText().toString());

            // Built from strings so the scan runs on exact decimals; adding 0.01 to an integer
            // start lands exactly on the integer max, and when min equals max the loop body never
            // runs.
            BigDecimal liter = new BigDecimal("" + minLiters);
            BigDecimal literMax = new BigDecimal("" + maxLiters);
            BigDecimal priceCurBigD = new BigDecimal("" + unitPrice);
            BigDecimal plus = new BigDecimal("0.01");

            // accumulate is the largest rounded-away fraction found since the last printed row,
            // accumulateStation and accumulateCost the volume and discounted bill where it
            // occurred, and printLiter the volume at which the last row was printed.
            BigDecimal accumulate = new BigDecimal("0.0"); // 餘數
            BigDecimal accumulateStation = new BigDecimal("0.0"); // 哈拉量
            BigDecimal accumulateCost = new BigDecimal("0.0"); // 哈拉後的費用
            BigDecimal printLiter = new BigDecimal("" + minLiters); // print 用

            // step through the volumes in 0.01 liter increments
            while (liter.floatValue() != literMax.floatValue()) {
                // Exact bill is rounded half-up to whole currency; outsideResultBigD is exact
                // minus charged, positive only when the bill was rounded down. At 30.5 per liter,
                // 10.01 L gives 305.305, charged 305, fraction 0.305; 10.02 L gives 305.61,
                // charged 306, fraction -0.39, which is never recorded.
                BigDecimal multiplyResultBigD = priceCurBigD.multiply(liter);
                BigDecimal cost = multiplyResultBigD.setScale(0, BigDecimal.ROUND_HALF_UP);
                BigDecimal outsideResultBigD = multiplyResultBigD.subtract(cost);
                // The discount is rounded separately and subtracted from the already rounded bill:
                // with a discount of 2, 10.01 L gives 20.02, rounded to 20, so 305 - 20 = 285 is
                // the price shown.
                BigDecimal offsetCost =  cost.subtract(offsetPriceInput.multiply(liter).setScale(0, BigDecimal.ROUND_HALF_UP));
                // Strictly greater keeps the first volume when later ones tie; since accumulate is
                // reset to 0 after each row, the first positive fraction of a new window always
                // replaces the previous volume and cost.
                if (outsideResultBigD.floatValue() > accumulate.floatValue()) {
                    accumulate = new BigDecimal("" + outsideResultBigD.floatValue());
                    accumulateCost = new BigDecimal("" + offsetCost.floatValue());
                    accumulateStation = new BigDecimal(liter.floatValue());
                }
                // A row is emitted once more than 0.1 liter has passed since the last row, so no
                // earlier than start + 0.11 for the first, and only if the best fraction tops
                // 0.01; the window then restarts at the current volume, so every row reports a
                // volume found in its own window.
                if (liter.subtract(printLiter).floatValue() > 0.1f && accumulate.floatValue() > 0.01f) {
                    greats.add("加" + priceFormat.format(accumulateStation) + "公升，價格" + priceFormat.format(accumulateCost) + "賺" + priceFormat.format(accumulate) + "元");
                    printLiter = new BigDecimal("" + liter.floatValue());
                    accumulate = new BigDecimal("0.0");
                }
                // The loop exits as soon as liter equals maxLiters, so the max volume itself is
                // never evaluated.
                liter = liter.add(plus);
            }

            //arrayList的内容加入到Adapter ， 並指定Layout內的TextView
            ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(), R.layout.textview_custom, R.id.customtext, greats);
            // A new adapter replaces the previous results; an empty list clears the view.
            listView.setAdapter(adapter);
        }
    };

    /**
     * Discount-before-multiplying variant, attached to all four buttons at start and whenever
     * R.id.cpc is checked; its validation and price choice match calcListener.
     */
    private View.OnClickListener offsetCalcListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (minEdit.getText().toString().equals("") || maxEdit.getText().toString().equals("") ||
                    Integer.parseInt(minEdit.getText().toString()) > Integer.parseInt(maxEdit.getText().toString()) ||
                    Integer.parseInt(maxEdit.getText().toString()) > 100)
                return;

            int minLiters = Integer.parseInt(minEdit.getText().toString());
            int maxLiters = Integer.parseInt(maxEdit.getText().toString());
            float unitPrice;
            if (Pref.getString(rootView.getContext(), "CUR92").equals(""))
                unitPrice = 0;
            else {
                // from Sunday 12:10 on, the PRE* prices are used
                if (dayOfWeek == Calendar.SUNDAY && ((hourOfDay == 12 && minute >= 10) || (hourOfDay > 12))) {
                    switch (view.getId()) {
                        case R.id.button2:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "PRE92"));
                            break;
                        case R.id.button3:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "PRE95"));
                            break;
                        case R.id.button4:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "PRE98"));
                            break;
                        default:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "PREsuper"));
                    }
                } else {
                    switch (view.getId()) {
                        case R.id.button2:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "CUR92"));
                            break;
                        case R.id.button3:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "CUR95"));
                            break;
                        case R.id.button4:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "CUR98"));
                            break;
                        default:
                            unitPrice = Float.parseFloat(Pref.getString(rootView.getContext(), "CURsuper"));
                    }
                }
            }

            ArrayList<String> greats = new ArrayList<>();

            EditText editText3 = (EditText) rootView.findViewById(R.id.editText3); // 折讓金額
            BigDecimal offsetPriceInput = editText3.getText().toString().isEmpty() ? new BigDecimal("0.0") : new BigDecimal(editText3.getText().toString());

            BigDecimal liter = new BigDecimal("" + minLiters);
            BigDecimal literMax = new BigDecimal("" + maxLiters);
            BigDecimal priceCurBigD = new BigDecimal("" + unitPrice);
            BigDecimal plus = new BigDecimal("0.01");

            BigDecimal accumulate = new BigDecimal("0.0"); // 餘數
            BigDecimal accumulateStation = new BigDecimal("0.0"); // 哈拉量
            BigDecimal accumulateCost = new BigDecimal("0.0"); // 哈拉後的費用
            BigDecimal printLiter = new BigDecimal("" + minLiters); // print 用
            // The discount comes off the unit price before multiplying, so the fraction is
            // measured on the discounted bill: 30.5 minus 2 gives 28.5, and 10.01 L gives 285.285,
            // charged 285, fraction 0.285.
            BigDecimal priceCurBigDOffset = priceCurBigD.subtract(offsetPriceInput);

            // step through the volumes in 0.01 liter increments
            while (liter.floatValue() != literMax.floatValue()) {
                BigDecimal multiplyResultBigD = priceCurBigDOffset.multiply(liter);
                BigDecimal cost = multiplyResultBigD.setScale(0, BigDecimal.ROUND_HALF_UP);
                BigDecimal outsideResultBigD = multiplyResultBigD.subtract(cost);
                // Same windowing as in calcListener, except the recorded price is the rounded
                // discounted bill itself.
                if (outsideResultBigD.floatValue() > accumulate.floatValue()) {
                    accumulate = new BigDecimal(outsideResultBigD.floatValue());
                    accumulateCost = new BigDecimal("" + cost.floatValue());
                    accumulateStation = new BigDecimal(liter.floatValue());
                }
                if (liter.subtract(printLiter).floatValue() > 0.1f && accumulate.floatValue() > 0.01f) {
                    greats.add("加" + priceFormat.format(accumulateStation) + "公升，價格" + priceFormat.format(accumulateCost) + "賺" + priceFormat.format(accumulate) + "元");
                    printLiter = new BigDecimal("" + liter.floatValue());
                    accumulate = new BigDecimal("0.0");
                }
                liter = liter.add(plus);
            }

            //arrayList的内容加入到Adapter ， 並指定Layout內的TextView
            ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(), R.layout.textview_custom, R.id.customtext, greats);
            listView.setAdapter(adapter);
        }
    };

    /**
     * minEdit, maxEdit and the time fields are assigned after the listeners are attached but
     * before the view is returned, so they are set by the time any tap can arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.translate, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView1);
        fuelTypeGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup1);
        Button button2 = (Button) rootView.findViewById(R.id.button2);
        // Setting a checked-change listener does not fire it, so the buttons keep
        // offsetCalcListener whatever the layout checks initially, until the user changes the
        // selection.
        button2.setOnClickListener(offsetCalcListener);

        Button button3 = (Button) rootView.findViewById(R.id.button3);
        button3.setOnClickListener(offsetCalcListener);

        Button button4 = (Button) rootView.findViewById(R.id.button4);
        button4.setOnClickListener(offsetCalcListener);

        ((Button) rootView.findViewById(R.id.button6)).setOnClickListener(offsetCalcListener);

        fuelTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    // Each change rebinds all four buttons; only R.id.cpc selects
                    // offsetCalcListener, and every other checked id, including -1 when the
                    // selection is cleared, selects calcListener.
                    case R.id.cpc:
                        ((Button) rootView.findViewById(R.id.button2)).setOnClickListener(offsetCalcListener);
                        ((Button) rootView.findViewById(R.id.button3)).setOnClickListener(offsetCalcListener);
                        ((Button) rootView.findViewById(R.id.button4)).setOnClickListener(offsetCalcListener);
                        ((Button) rootView.findViewById(R.id.button6)).setOnClickListener(offsetCalcListener);
                        break;
                    default:
                        ((Button) rootView.findViewById(R.id.button2)).setOnClickListener(calcListener);
                        ((Button) rootView.findViewById(R.id.button3)).setOnClickListener(calcListener);
                        ((Button) rootView.findViewById(R.id.button4)).setOnClickListener(calcListener);
                        ((Button) rootView.findViewById(R.id.button6)).setOnClickListener(calcListener);
                }
            }
        });
        minEdit = (EditText) rootView.findViewById(R.id.editText1);
        maxEdit = (EditText) rootView.findViewById(R.id.editText2);
        calendar = Calendar.getInstance();
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        return rootView;
    }
}
