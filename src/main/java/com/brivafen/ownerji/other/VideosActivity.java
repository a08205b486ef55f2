package com.brivafen.ownerji.other;

import com.brivafen.ownerji.BaseActivity;

public class VideosActivity extends BaseActivity {
}
