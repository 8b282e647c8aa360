package com.quavetia.welfare.activity

class SettingsActivity : BaseActivity()
