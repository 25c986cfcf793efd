/*
 * Callback contract that receives one TbDpdqConfig record to synchronize.
 */
package cn.com.do1.dqdp.core.config.service;

import cn.com.do1.dqdp.core.config.model.TbDpdqConfig;

public abstract interface ICfgSynProcesser {
	public abstract void synConfig(TbDpdqConfig config);
}
