// Stand-in for the native engine's data class (the engine is not part of this code): the file
// descriptor, offset and length of one asset of the APK.
package com.azakh.zge;

import java.io.FileDescriptor;

public class AssetsFileDescriptorData
{
    public final FileDescriptor fd;
    public final long offset;
    public final long length;

    public AssetsFileDescriptorData(FileDescriptor fd, long offset, long length)
    {
        this.fd = fd;
        this.offset = offset;
        this.length = length;
    }
}
