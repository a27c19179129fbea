/*
 * Specializes ArrayPool to create Buffer arrays, and four public methods each only call the
 * inherited acquire.
 */
package com.valletro.pool;

import com.valletro.buffer.Buffer;

public final class PooledArrays extends ArrayPool {
	
	@Override
	protected final Object[] newArray(int dim) {
      // The runtime type is Buffer[], so storing a non-Buffer element throws ArrayStoreException.
      return new Buffer[dim];
  }
	
	public final void checkBufferA() {
		
		super.acquire();
	}
	
	public final void checkBufferB() {
    
    super.acquire();
}
	
	public final void checkBufferC() {
    
    super.acquire();
}
	
	public final void checkBufferD() {
    
    super.acquire();
}
	
}
