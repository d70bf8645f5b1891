/*
 * Shows the battery level, capacity, temperature and voltage on one page. onViewCreated looks up
 * the battery view and the four text fields, then fills the three readings once from OtherUntil.
 * The level is pushed in later through setPinLevel. Like setTemperature, it needs onViewCreated to
 * have run first so the fields are set.
 */
package com.selbera.baterry.free.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbera.baterry.free.R;
import com.selbera.baterry.free.custom.ViewBattery;
import com.selbera.baterry.free.until.OtherUntil;

public class FragmentPin extends Fragment {

    private TextView tvLevel,tvCapacity,tvTemperature,tvVoltage;

    private ViewBattery viewBattery;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewBattery = (ViewBattery)view.findViewById(R.id.view_battery);

        tvLevel = (TextView)view.findViewById(R.id.tv_pin);
        tvCapacity = (TextView)view.findViewById(R.id.tv_capacity);
        tvTemperature = (TextView) view.findViewById(R.id.tv_temperature);
        tvVoltage = (TextView)view.findViewById(R.id.tv_voltage);

        // Capacity is cast to int here, dropping any fraction before it is shown.
        setTemperature(OtherUntil.batteryTemperature(getContext()),(int)OtherUntil.getBatteryCapacity(getContext()),OtherUntil.getVoltage(getContext()));
    }

    public void setPinLevel(int level){
        viewBattery.setPin(level);
        tvLevel.setText((level+"%").trim());
    }

    public void setTemperature(int temperature,int capacity,int voltage){
        // Temperature arrives in tenths of a degree, so 312 is shown as 31.2.
        tvTemperature.setText(("" + ((float)temperature)/10).trim());
        tvCapacity.setText((""+capacity).trim());
        // The integer division by 100 runs before the float cast, so only one decimal survives:
        // 4123 becomes 41, then 4.1.
        tvVoltage.setText(("" +((float)(voltage/100)/10)).trim());
    }
}
