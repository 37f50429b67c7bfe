/*
 * Holds two strings for one undo step, in public fields ThayThe and KetQua.
 */
package telrezo.core;

public class UndoEntry
{
	public String ThayThe;
	public String KetQua;
	
	public UndoEntry (String thayThe, String ketQua)
	{
		ThayThe = thayThe;
		KetQua = ketQua;
	}
}
