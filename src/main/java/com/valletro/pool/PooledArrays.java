package com.valletro.pool;

import com.valletro.buffer.Buffer;

public final class PooledArrays extends ArrayPool {
	
	@Override
	protected final Object[] newArray(int dim) {
      return new Buffer[dim];
  }
	
	public final void checkBufferA() {
		
		if ((Buffer[]) super.acquire() != null) {
			// reads the pool flag; the value is not used
			boolean state = enabled;
		}
	}
	
	public final void checkBufferB() {
    
    if ((Buffer[]) super.acquire() != null) {
        boolean state = enabled;
    }
}
	
	public final void checkBufferC() {
    
    if ((Buffer[]) super.acquire() != null) {
        boolean state = enabled;
    }
}
	
	public final void checkBufferD() {
    
    if ((Buffer[]) super.acquire() != null) {
        boolean state = enabled;
    }
}
	
}
