package com.brivafen.ownerji.home;

import com.brivafen.ownerji.BaseActivity;

public class SubUserListActivity extends BaseActivity {
}
