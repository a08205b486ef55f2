package com.brivafen.ownerji.home;

import com.brivafen.ownerji.BaseActivity;

public class BankListActivity extends BaseActivity {
}
