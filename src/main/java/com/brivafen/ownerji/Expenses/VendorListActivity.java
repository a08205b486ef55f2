package com.brivafen.ownerji.Expenses;

import com.brivafen.ownerji.BaseActivity;

public class VendorListActivity extends BaseActivity {
}
