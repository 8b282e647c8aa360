package com.quavetia.welfare.activity

import androidx.fragment.app.FragmentActivity

class MainActivity : FragmentActivity()
