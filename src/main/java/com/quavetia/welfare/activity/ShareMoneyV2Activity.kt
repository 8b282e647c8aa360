package com.quavetia.welfare.activity

class ShareMoneyV2Activity : BaseActivity()
