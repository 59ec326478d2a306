package com.syrafen.elelib.model

import com.bugull.okstream.pojo.SerialData

/**
 * IO信号
 * @param datas ByteArray
 */
class IoBean(private val datas: ByteArray) : SerialData(datas)
