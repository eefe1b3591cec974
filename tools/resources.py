#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources, in the pack layout ResourceLoader reads.

Run from the repository root: python3 tools/resources.py

Every image is a plain rectangle of one flat colour, every glyph a flat block, every sound a few
MIDI notes: placeholders at the sizes the code needs."""
import struct, zlib, os

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')
MIDI, IMAGE = 0, 0
packs = {}


def put(res_id, data, kind=IMAGE):
    packs.setdefault(res_id >> 10, {})[res_id & 1023] = (kind, data)


def png(w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    row = b'\0' + bytes(rgb) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def shorts(*values):
    return struct.pack('<%dh' % len(values), *values)


# Strings, by the ids the code reads: English text in every locale's table.
STRINGS = {
    0: 'Select', 1: 'Back', 2: 'Yes', 3: 'No', 6: 'Menu', 7: 'Press fire',
    9: 'Enable sound?', 10: 'Sound on', 11: 'Sound off', 12: 'Play', 13: 'Help', 14: 'About',
    15: 'High scores', 16: 'More games', 18: 'Open the browser to get more games? The game will close.',
    19: 'Exit', 20: 'Story', 21: 'Environments', 22: 'Resume', 23: 'Quit',
    24: 'Exit the game?', 25: 'How to play',
    27: 'Press fire to jump from one wall to the other. Items fall down the shaft: dodge them and what '
        'they throw while you stand on a wall, and catch them while you are in the air. Every catch '
        'is worth 50 points.',
    30: 'Three catches of one kind carry you up in a flight. Each level ends when the distance '
        'counter reaches its goal, and opens its environment for single runs. A fall costs a life. '
        'The left soft key pauses the game.',
    32: 'A wall-jumping game.', 33: 'Version ', 35: 'Submit', 36: 'Name', 39: 'Continue',
    41: 'No scores yet', 43: 'Score', 45: 'Quit to the main menu?', 47: 'Local scores',
    48: 'Send your score?', 49: 'Retry', 50: 'Online scores', 52: 'Level 1', 53: 'Level 3',
    54: 'Level 2', 56: 'Pause', 58: 'Continue', 59: 'Resume the saved game?', 60: 'Game over',
    67: 'Select', 68: 'Choisir', 69: 'Scegli', 70: 'Waehlen', 71: 'Elegir', 72: 'Escolher',
    74: 'Well done!', 75: 'Score: ', 76: 'Next level: ', 77: 'Lives: ', 78: 'Connecting',
    80: 'Please rotate the screen', 81: 'to view this application', 82: 'Get more games',
    83: 'More games',
}
# The locale names 61 to 66 (English, French, Italian, German, Spanish, Portuguese) in the
# language of each table, by the table ids of GameMIDlet.getLocaleResourceId.
NAMES = {
    1024: ('English', 'French', 'Italian', 'German', 'Spanish', 'Portuguese'),
    1025: ('Anglais', 'Francais', 'Italien', 'Allemand', 'Espagnol', 'Portugais'),
    1026: ('Englisch', 'Franzoesisch', 'Italienisch', 'Deutsch', 'Spanisch', 'Portugiesisch'),
    1027: ('Inglese', 'Francese', 'Italiano', 'Tedesco', 'Spagnolo', 'Portoghese'),
    1028: ('Ingles', 'Frances', 'Italiano', 'Alemao', 'Espanhol', 'Portugues'),
    1029: ('Ingles', 'Frances', 'Italiano', 'Aleman', 'Espanol', 'Portugues'),
}
for table_id, names in NAMES.items():
    texts = dict(STRINGS)
    texts.update(zip(range(61, 67), names))
    table = [texts.get(i, '').encode('utf-8') for i in range(84)]
    put(table_id, struct.pack('>H', len(table)) + b''.join(struct.pack('>H', len(t)) + t for t in table))

# Glyph tables 2048 (text), 2049 (menu rows), 2050 (highlighted rows): one block for each
# printable char, space left empty. Their images are 2051 to 2053.
for table_id, colour in ((2048, (255, 255, 255)), (2049, (150, 150, 150)), (2050, (249, 201, 11))):
    glyphs = b''
    for c in range(32, 127):
        w, h = (0, 0) if c == 32 else (5, 8)
        glyphs += shorts(0, 0, 0, 0, w, h, 6, 0, c, 0)
    put(table_id, shorts(table_id + 3, 95) + glyphs)
    put(table_id + 3, png(5, 8, colour))

# Plain images: id, width, height, colour.
for res_id, w, h, colour in (
        (3072, 128, 20, (60, 60, 60)), (3073, 100, 60, (200, 60, 20)), (4096, 128, 160, (20, 40, 90)),
        (5123, 10, 6, (255, 0, 0)), (10240, 10, 6, (255, 0, 0)), (10241, 10, 6, (255, 0, 0)),
        (21504, 20, 20, (0, 200, 0)), (13312, 20, 20, (0, 200, 0)), (14336, 20, 20, (0, 200, 0)),
        (22528, 20, 6, (120, 80, 40)), (13313, 20, 6, (120, 80, 40)), (14337, 20, 6, (120, 80, 40)),
        (22529, 12, 160, (90, 90, 90)), (13314, 12, 160, (70, 70, 110)), (14338, 12, 160, (110, 70, 70)),
        (18432, 8, 8, (249, 201, 11)), (30720, 80, 40, (30, 30, 200)), (30721, 80, 40, (30, 160, 30)),
        (34816, 6, 8, (249, 201, 11)), (34817, 6, 8, (100, 100, 100)),
        (34822, 6, 8, (249, 201, 11)), (34823, 6, 8, (100, 100, 100)),
        (36864, 16, 8, (249, 201, 11)), (36865, 8, 8, (200, 0, 0))):
    put(res_id, png(w, h, colour))


def scene(tiles, tracks):
    """SpriteScene data: one tile table of (x, y, w, h), then tracks of frames; a frame is
    (width, height, parts) and a part (x, y, tile)."""
    data = bytes([1]) + shorts(8 * len(tiles)) + b''.join(shorts(*t) for t in tiles)
    data += shorts(len(tracks))
    for frames in tracks:
        w, h = frames[0][0], frames[0][1]
        data += shorts(len(frames), w, h)
        for fw, fh, parts in frames:
            data += shorts(len(parts), fw, fw, fh, 0)
            data += b''.join(shorts(x, y, t) + bytes([0, 0]) for x, y, t in parts)
    return data


def frames(count, w, h, parts=((0, 0, 0),)):
    return [(w, h, list(parts))] * count


# Player: tracks 0 to 2 (standing, jumping, falling), two frames each.
put(8193, png(20, 29, (240, 240, 240)))
put(8192, scene([(0, 0, 20, 29)], [frames(2, 20, 29)] * 3))
# Transitions (the flight after three pickups), by kind and stage.
for image_id, data_id in ((5126, 5122), (11268, 11265), (12291, 12288), (6146, 6144), (11267, 11264),
                          (12293, 12290), (6147, 6145), (11269, 11266), (12292, 12289)):
    put(image_id, png(30, 40, (240, 240, 120)))
    put(data_id, scene([(0, 0, 30, 40)], [frames(4, 30, 40)]))
# Items by stage: tracks by item kind (0, 2, 3; 1 is unused and 4 is an image), and tracks 4 to 6
# for the stage 2 effects. Kind 2's frames have three parts.
for image_id, data_id in ((15361, 15360), (16385, 16384), (17409, 17408)):
    put(image_id, png(40, 30, (220, 120, 0)))
    item = frames(4, 24, 24)
    put(data_id, scene([(0, 0, 24, 24), (0, 0, 40, 30), (0, 0, 12, 10)],
                       [item, item, frames(4, 40, 30, ((0, 0, 1), (4, 4, 2), (24, 4, 2))), item,
                        item, item, item]))
# Effects of stages 0 and 1.
for image_id, data_id in ((5125, 5121), (9217, 9216)):
    put(image_id, png(16, 16, (255, 255, 255)))
    put(data_id, scene([(0, 0, 16, 16)], [frames(4, 16, 16)]))


def midi(notes):
    track = b'\0\xc0\0'
    for note in notes:
        track += b'\0\x90' + bytes([note, 96]) + b'\x83\x60\x80' + bytes([note, 0])
    track += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' + struct.pack('>I', len(track)) + track


# Sounds 7168 to 7172.
for res_id, notes in ((7168, (60, 55)), (7169, (60, 64, 67, 72, 67, 64)), (7170, (72, 76)),
                      (7171, (67, 64, 60, 55)), (7172, (60, 64, 67, 72))):
    put(res_id, midi(notes), MIDI)

os.makedirs(OUT, exist_ok=True)
for file, entries in packs.items():
    count = max(entries) + 1
    body = [entries.get(i, (0, b'')) for i in range(count)]
    with open(os.path.join(OUT, 'r%d' % file), 'wb') as f:
        f.write(struct.pack('>H', count) + b''.join(struct.pack('>bI', k, len(d)) for k, d in body)
                + b''.join(d for _, d in body))
