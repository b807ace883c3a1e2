package com.velreren.android.avtostop_press.activity;

import android.content.Intent;
import android.widget.GridView;

import com.velreren.android.avtostop_press.object.Magazine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import store.StoreStandIn;

/**
 * The start example: the stand-in server and MainActivity launched by Robolectric, with the store
 * stand-in bound; prints what the grid shows. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        GridView grid = Host.startAndList(new StoreStandIn(), new Intent());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Magazine mag = (Magazine) grid.getAdapter().getItem(i);
            System.out.println(mag.getTitle() + " | No. " + mag.getNumber() + " | " + mag.getDate()
                    + " | " + mag.getType() + (mag.isOwned() ? " | bought" : ""));
        }
    }
}
