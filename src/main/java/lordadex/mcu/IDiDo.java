package lordadex.mcu;

/**
 * This public interface is used to query MCU DI/DO status.
 * <p>Eg. get DI status of DI1, do something when receiving MCU ACC ON/OFF event. etc.</p>
 */
public interface IDiDo {
	/**
	 * The DI pair and the ACC pair use the same values: 1 for on and 0 for off.
	 */
	static final int DI_ON  = 1;
	static final int DI_OFF = 0;
	static final int ACC_ON  = 1;
	static final int ACC_OFF = 0;
	
	public int getDIState(int diId);
	
	public boolean setDOState(int doId, int doState);
	
    public void setDiDoListener(OnDiDoListener listener);    
    
    public void removeDiDoListener(OnDiDoListener listener);
    
    public int getACCState();
    
    interface OnDiDoListener
    {
    	public void onACCEvent(int state);
    	
        public void onDIStateUpdated(int diId, int state);
    }
}
