import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Build tool: moves a resource type of a compiled resources.arsc to another type id. Debian's aapt
 * gives type 1 to attr only, while the project's given R classes number anim as type 1; the build
 * pins anim to a free type and moves it to type 1 here. Usage: MoveResourceType.java ARSC FROM TO
 * (type ids, e.g. 0x11 0x01); the type at TO, if any, takes FROM.
 */
public class MoveResourceType {
    /**
     * Only fixed-width values are swapped, so no chunk size or offset moves and the file keeps its
     * length.
     */
    public static void main(String[] args) throws IOException {
        Path path = Paths.get(args[0]);
        int from = Integer.decode(args[1]);
        int to = Integer.decode(args[2]);
        ByteBuffer table = ByteBuffer.wrap(Files.readAllBytes(path)).order(ByteOrder.LITTLE_ENDIAN);

        // The table header, then the global string pool, then the package.
        int pool = table.getShort(2);
        // Each chunk keeps its header size at byte 2 and its whole size at byte 4.
        int pkg = pool + table.getInt(pool + 4);
        if (table.getShort(pkg) != 0x0200) {
            throw new IOException("no package chunk at " + pkg);
        }

        // The type string pool names type id N at index N - 1: swap the two names.
        int typeStrings = pkg + table.getInt(pkg + 268);
        // Byte 268 of the package header, after its id and 128-character name, holds the type
        // pool's offset; the pool's string offsets, 4 bytes each, follow the pool header.
        int offsets = typeStrings + table.getShort(typeStrings + 2);
        // FROM 0x11 and TO 0x01 give entries 64 and 0 bytes past the offsets.
        int a = offsets + 4 * (from - 1);
        int b = offsets + 4 * (to - 1);
        int name = table.getInt(a);
        table.putInt(a, table.getInt(b));
        table.putInt(b, name);

        // Each type spec (0x0202) and type (0x0201) chunk carries its type id at byte 8.
        int end = pkg + table.getInt(pkg + 4);
        for (int chunk = pkg + table.getShort(pkg + 2); chunk < end; chunk += table.getInt(chunk + 4)) {
            int type = table.getShort(chunk);
            if (type == 0x0201 || type == 0x0202) {
                int id = table.get(chunk + 8);
                table.put(chunk + 8, (byte) (id == from ? to : id == to ? from : id));
            }
        }
        Files.write(path, table.array());
    }
}
