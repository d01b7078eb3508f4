package com.fenrito.platform.util.record;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.MongoDAO;

import java.util.List;

/**
 * Writes one OperateRecord to MongoDB, off the calling thread: the record goes to T_COMN_CZJL,
 * then each detail goes to T_COMN_CZJLZB, all through one MongoDAO.
 */
public class RecordTask implements Runnable {
	private OperateRecord record;
	
	public RecordTask(OperateRecord record){
		this.record = record;
	}
	
	@Override
	public void run() {
		// A null record writes nothing.
		if(this.record != null){
			MongoDAO dao = MongoDAO.newInstance();
			dao.insert("T_COMN_CZJL", this.record.toEntity());
			
			List<IRecordDetail> details = this.record.getDetails();
			if(!BeanUtils.emptyCollection(details)){
				for(IRecordDetail detail : details){
					dao.insert("T_COMN_CZJLZB", detail.toEntity());
				}
			}
		}
	}

}
