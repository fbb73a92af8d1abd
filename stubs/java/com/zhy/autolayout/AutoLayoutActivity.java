// Stands in for AutoLayout's AutoLayoutActivity (com.zhy.autolayout), which no registry serves: an
// AppCompatActivity. AutoLayout's scaling of layout sizes from a design size is not reproduced:
// layouts are used as written.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
