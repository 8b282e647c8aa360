package com.quavetia.welfare.activity

class ClipImageActivity : BaseActivity()
