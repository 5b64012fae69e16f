@file:JvmName("ClickUtils")

package com.zenvatix.bluetooth.sync.notifications.utils
