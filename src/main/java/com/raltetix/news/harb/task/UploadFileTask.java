/*
 * Uploads the file at the given path in blocks and returns the URL the server assigns, or null on
 * any failure. A first request with the file's name and size gets back a file id, a block count, a
 * block size and a starting block index. The file is then read from that index and each block is
 * sent Base64-encoded. A final request with the same file id returns the URL. All three steps post
 * to the same FileUpload endpoint through one ApiAccessor.
 */
package com.raltetix.news.harb.task;

import android.content.Context;
import android.os.AsyncTask;

import com.raltetix.news.harb.net.ApiAccessor;
import com.raltetix.news.harb.net.data.FileServiceStatusResult;
import com.raltetix.news.harb.net.data.FileUploadParam;
import com.thoughtworks.xstream.core.util.Base64Encoder;
import com.obdedex.lib.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class UploadFileTask extends AsyncTask<String, Void, String>
{
    private static final String TAG = UploadFileTask.class.getName();

    private Context mContext;

    public UploadFileTask(Context context)
    {
        mContext = context;
    }

    @Override
    protected String doInBackground(String... params)
    {
        String result = null;
        final File file = new File(params[0]);
        // A missing path or a directory skips every request and returns null.
        if (file.exists() && file.isFile())
        {
            final String fileName = FileUtils.getFileFullNameByPath(file.getPath());
            final ApiAccessor accessor = new ApiAccessor(mContext);
            final FileUploadParam request = new FileUploadParam();
            request.setOperationType(1);
            request.setFileSize(file.length());
            request.setFileName(fileName);
            final FileServiceStatusResult requestResult =
                accessor.execute("http://bjqf.news.example:9008/api/FileService/FileUpload?format=xml", request,
                    FileServiceStatusResult.class);

            if (requestResult == null)
            {
                return null;
            }

            final String fileId = requestResult.getData().getFileId();
            int blockCount = requestResult.getData().getBlockCount();
            // The starting index comes from the server, so an upload may begin past block 0. The
            // skip below moves the stream to that block's first byte: index 3 with block size
            // 65536 skips 196608 bytes.
            int blockIndex = requestResult.getData().getBlockIndex();
            final int blockSize = requestResult.getData().getBlockSize();
            BufferedInputStream bufferedInputStream = null;
            try
            {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                // Cast to long before multiplying so that large offsets do not overflow int.
                bufferedInputStream.skip((long) blockIndex * blockSize);
                final Base64Encoder base64 = new Base64Encoder();
                while (blockIndex < blockCount)
                {
                    int offset = 0;
                    int length = 0;
                    final byte[] buffer = new byte[blockSize];
                    // 读满一个块或读到文件末尾
                    while (true)
                    {
                        // read may return fewer bytes than requested, so this loop keeps filling
                        // the same buffer until it is full or read returns -1 at end of file.
                        // offset then holds the number of bytes in the block.
                        length = bufferedInputStream.read(buffer, offset, buffer.length - offset);
                        if (length != -1 && (offset += length) < buffer.length)
                        {
                            continue;
                        }
                        break;
                    }

                    if (offset > 0)
                    {
                        final FileUploadParam blockRequest = new FileUploadParam();
                        blockRequest.setOperationType(3);
                        blockRequest.setFileId(fileId);
                        blockRequest.setBlockIndex(blockIndex);
                        blockRequest.setBlockSize(blockSize);
                        // A short final block is trimmed before encoding. With block size 65536,
                        // the block at index 2 of a 150000-byte file holds 18928 bytes, and only
                        // those bytes are sent.
                        blockRequest.setData(base64.encode(offset < buffer.length ? Arrays.copyOf(buffer, offset) : buffer));
                        final FileServiceStatusResult blockRequestResult =
                            accessor.execute("http://bjqf.news.example:9008/api/FileService/FileUpload?format=xml",
                                blockRequest, FileServiceStatusResult.class);
                        if (blockRequestResult != null)
                        {
                            // The index advances only after the server accepts the block, and a
                            // failed block request abandons the upload with null.
                            blockIndex += 1;
                        }
                        else
                        {
                            return null;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any I/O or request exception also returns null, and the finally block still
                // closes the stream.
                return null;
            }
            finally
            {
                if (bufferedInputStream != null)
                {
                    try
                    {
                        bufferedInputStream.close();
                    }
                    catch (IOException e)
                    {
                        // Nothing
                    }
                }
            }

            // Sent after the block loop with only the file id. Its reply carries the file URL, and
            // a null reply leaves the result null.
            final FileUploadParam finishRequest = new FileUploadParam();
            finishRequest.setOperationType(4);
            finishRequest.setFileId(fileId);
            final FileServiceStatusResult finishRequestResult =
                accessor.execute("http://bjqf.news.example:9008/api/FileService/FileUpload?format=xml", finishRequest,
                    FileServiceStatusResult.class);

            if (finishRequestResult != null)
            {
                result = finishRequestResult.getData().getFileUrl();
            }
        }

        return result;
    }
}
