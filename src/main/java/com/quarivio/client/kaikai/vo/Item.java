package com.quarivio.client.kaikai.vo;

/**
 * 对应  api的<item></item>
 * <P>
 *
 */
public class Item extends Partner{

	/** 
	 * 实体构造函数
	 */
	public Item(){
	}
}
